package com.garrator.pay.internal;

/** What one payment channel needs to pay one order (the order string, the prepay fields, ...). */
public interface IYTMPayInfo {
}
