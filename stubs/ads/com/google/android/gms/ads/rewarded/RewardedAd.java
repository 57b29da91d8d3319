// Заглушка: класс Google Mobile Ads SDK (в реестрах здесь его нет); только тип, который называет Constants.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the SDK class also loads and shows rewarded ads.
 */
public class RewardedAd {
}
