package com.mivorio.dev86290.app229509;

/**
 * Stand-in for the AdColony ad network's banner, which is not rebuilt here: shows the blank house banner of
 * HouseBannerNetwork and sends nothing.
 */
final class AdColonyNetwork extends HouseBannerNetwork {
}
