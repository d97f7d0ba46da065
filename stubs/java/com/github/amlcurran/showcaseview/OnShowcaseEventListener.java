// Stand-in for ShowcaseView's OnShowcaseEventListener (no served version has the Builder the app
// calls), written from its callers.
package com.github.amlcurran.showcaseview;

/** Told when a ShowcaseView is shown, when it starts hiding and once it is gone. */
public interface OnShowcaseEventListener {

    void onShowcaseViewShow(ShowcaseView showcaseView);

    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);
}
