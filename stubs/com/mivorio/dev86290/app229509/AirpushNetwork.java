package com.mivorio.dev86290.app229509;

/**
 * Stand-in for the Airpush ad network's banner, which is not rebuilt here: shows the blank house banner of
 * HouseBannerNetwork and sends nothing.
 */
final class AirpushNetwork extends HouseBannerNetwork {
}
