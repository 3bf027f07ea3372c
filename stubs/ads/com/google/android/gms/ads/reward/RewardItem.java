// Stand-in for Google Mobile Ads (AdMob), which is not rebuilt here: the reward of a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
