/*
 * Plain mutable holder for one workbench app's fields, all starting empty.
 */
package com.galvonex.domain

/**
 * A workbench app: its id, name, page url and logo (a url, or a drawable for the built-in ones), its
 * type and parent id.
 */
class CommonAppBean {
    var appId: String? = null
    var appName: String? = null
    var appUrl: String? = null
    var logoUrl: String? = null
    /**
     * Zero, the default, is not a resource id, so it means no drawable.
     */
    var logo: Int = 0
    var appType: Int = 0
    var pid: String? = null
}
