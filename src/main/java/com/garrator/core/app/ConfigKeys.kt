/*
 * Names the keys under which Configurator stores its settings.
 */
package com.garrator.core.app

/**
 * 配置key
 */
enum class ConfigKeys {
    API_HOST, APPLICATION_CONTEXT,INTERCEPTOR, CONFIG_READY, CONFIG_HTTPS
}
