/*
 * Stand-ins for the ad network wrappers that AdFallbackManager holds. The ad services they wrap
 * cannot be had here, so each is a plain AdNetwork that shows no ad.
 */
package com.peltavio.fireworks.foguete;

final class AdNetworkOne extends AdNetwork {
}

final class AdNetworkTwo extends AdNetwork {
}

final class AdNetworkThree extends AdNetwork {
}

final class AdNetworkFour extends AdNetwork {
}

final class AdNetworkFive extends AdNetwork {
}

final class AdNetworkSix extends AdNetwork {
}

final class AdNetworkSeven extends AdNetwork {
}

final class AdNetworkEight extends AdNetwork {
}

final class AdNetworkTen extends AdNetwork {
}

final class AdNetworkEleven extends AdNetwork {
}

final class AdNetworkTwelve extends AdNetwork {
}

final class LeadBoltAdNetwork extends AdNetwork {
}
