/*
 * Application class whose onCreate only runs BaseApplication's own startup.
 */
package com.misabex;

import fr.obrerex.common.BaseApplication;

public class STVAApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
