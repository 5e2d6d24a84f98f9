/*
 * A callback that receives the person the user picked, as a PersonDetail.
 */
package com.galvonex.search.base.callback;

import com.kingdee.eas.eclite.model.PersonDetail;

public interface PersonSelectCallback {
    void onPersonSelected(PersonDetail person);
}
