/*
 * Groups a teacher, a user, a course product list and a count; the defaults build empty nested
 * instances and an empty list, though each field still accepts null.
 */
package com.garrator.sugermarry.data.model

data class ResponseTeacherDetail(
    val consuleCount: Int? = 0,
    val mlCourseProductList: List<MlCourseProduct>? = listOf(),
    val mlTeacher: MlTeacher? = MlTeacher(),
    val user: UserXXX? = UserXXX()
)
