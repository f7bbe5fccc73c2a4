package com.garrator.sugermarry.data.model

/**
 * 退款申请
 */
data class RefundEntity(
    /**
     * 申请时间
     */
    val applyTime:String? = "",
    /**
     * 完成时间
     */
    val finishTime:String? = "",
    val id:Int? = 0,
    /**
     * 订单号
     */
    val orderCode:String? = "",
    /**
     * 退款单号
     */
    val refundCode:String? = "",
    /**
     * 退款说明
     */
    val refundExplain:String? = "",
    /**
     * 退款金额
     */
    val refundPrice:String? = "",
    /**
     * 退款备注
     */
    val refundRemark:String? = "",
    /**
     * 退款状态
     */
    val refundStatus:Int? = 0,
    val refundUrl:String? = "",
    val userId:Int? = 0,
)
