/*
 * Response body of the home app list request, defaulting to single line with no apps.
 */
package com.galvonex.portal.request

import com.galvonex.domain.CommonAppBean
import com.galvonex.request.IProguardKeeper

data class HomeAppListModel(
        var singleLine: Boolean = true,
        var apps: List<CommonAppBean> = emptyList()
) : IProguardKeeper
