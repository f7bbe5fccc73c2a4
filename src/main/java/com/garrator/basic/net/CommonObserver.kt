/*
 * Names an observer type that adds nothing to SimpleResourceObserver.
 */
package com.garrator.basic.net

import com.garrator.core.rx.SimpleResourceObserver

abstract class CommonObserver<T : Any>(context: Any?) : SimpleResourceObserver<T>(context)
