/*
 * Bundles content, counters, paging and return code, info and url fields in one mutable data
 * class; each property is nullable with a zero or empty default.
 */
package com.garrator.sugermarry.data.model

/**
 * All fields sit in the primary constructor, so equals, hashCode and copy include the paging and
 * return fields too.
 */
data class CreateDynamicEntity (
    var addTime  :String? =  "",
    var commentNum  :Int? =  0 ,
    var content  :String? =  "" ,
    var deleteStatus  :Int? =  0 ,
    var giftNum  :Int? =  0 ,
    var id  :Int? =  0 ,
    var offset  :Int? =  0 ,
    var pageCount  :Int? =  0 ,
    var pageNo  :Int? =  0 ,
    var pageSize  :Int? =  0 ,
    var picUrl  :String? =  "" ,
    var position  :String? =  "" ,
    var praiseNum  :Int? =  0 ,
    var returncode  :Int? =  0 ,
    var returninfo  :String? =  "" ,
    var returnurl  :String? =  "" ,
    var synchronizationPic  :Int? =  0 ,
    var topId  :Int? =  0 ,
    var userId  :Int? =  0

)
