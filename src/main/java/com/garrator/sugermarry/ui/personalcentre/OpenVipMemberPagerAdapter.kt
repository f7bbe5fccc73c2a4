package com.garrator.sugermarry.ui.personalcentre

import com.garrator.sugermarry.ui.dynamic.OpenMemberPagerAdapter

/** The VIP benefits carousel of the open-VIP page: the same pager adapter as the dynamics' dialog. */
typealias OpenVipMemberPagerAdapter = OpenMemberPagerAdapter
