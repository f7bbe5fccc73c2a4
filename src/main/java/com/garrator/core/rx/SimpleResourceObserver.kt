/*
 * Narrows BaseResourceObserver to non-null value types and adds no behaviour.
 */
package com.garrator.core.rx

abstract class SimpleResourceObserver<T : Any>(context: Any?) : BaseResourceObserver<T>(context)
