/*
 * Concrete MissionsAdapter built by getInstance_; init_ copies the supplied context into the
 * inherited context field, and rebind replaces it afterwards.
 */
package com.misabex.adapters;

import android.content.Context;

public final class MissionsAdapter_
    extends MissionsAdapter
{

    private Context context_;

    private MissionsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MissionsAdapter_ getInstance_(Context context) {
        return new MissionsAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
