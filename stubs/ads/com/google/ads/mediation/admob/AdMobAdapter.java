// Stand-in for Google's AdMob mediation adapter, which is not rebuilt here: the class names the
// network whose extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
