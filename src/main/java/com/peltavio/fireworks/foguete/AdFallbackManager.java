/*
 * Keeps one static slot per ad network, forwards an activity's pause, resume and destroy to each
 * slot that holds a network, and steps a fallback counter when another network should be tried in
 * an ad view. All slots and counters are static, so every instance of this handler shares them.
 * Resetting the counter through one instance changes where the next showNextFallbackNetwork call
 * on any instance starts. The dispatch methods visit the networks in one fixed sequence, with
 * leadBoltNetwork between Five and Six. A chosen fallback network gets this manager as its
 * listener, is flagged active, and is attached to its own container inside the ad view.
 */
package com.peltavio.fireworks.foguete;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager
        implements FallbackHandler {
    /**
     * Constant flag. While it is false, the debug branch in showNextFallbackNetwork is never taken
     * and maxFallbackIndex uses 0 as its lower bound.
     */
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;

    /**
     * Last index the fallback scan visits. It is 7 whether DEBUG gives 1 or 0, because Math.max
     * picks 7 in both cases.
     */
    private static final int maxFallbackIndex = Math.max(DEBUG ? 1 : 0, 7);

    /**
     * Network slots stay null until something fills them. Each dispatch method tests its slot
     * first, so networks that were never created are skipped.
     */
    private static AdNetworkFive adNetworkFive;
    private static AdNetworkOne adNetworkOne;
    private static AdNetworkSix adNetworkSix;
    private static AdNetworkSeven adNetworkSeven;
    private static AdNetworkEight adNetworkEight;
    private static NoOpAdNetwork adNetworkNine;
    private static AdNetworkTwelve adNetworkTwelve;
    private static AdNetworkTwo adNetworkTwo;
    private static AdNetworkThree adNetworkThree;
    private static AdNetworkFour adNetworkFour;
    private static AdNetworkTen adNetworkTen;
    private static AdNetworkEleven adNetworkEleven;

    /**
     * Created lazily in the debug branch of showNextFallbackNetwork the first time it is chosen,
     * and reused after that.
     */
    private static LeadBoltAdNetwork leadBoltNetwork;

    private static boolean networksInitialized;
    private static int adNetworkOneIndex;
    private static int adNetworkTwoIndex;
    private static int adNetworkThreeIndex;
    private static int adNetworkFourIndex;
    private static int adNetworkFiveIndex;
    private static int leadBoltIndex;
    private static int adNetworkSixIndex;
    private static int adNetworkSevenIndex;
    private static int adNetworkEightIndex;
    private static int adNetworkNineIndex;
    private static int adNetworkTenIndex;
    private static int adNetworkElevenIndex;
    private static int adNetworkTwelveIndex;
    private static int adNetworkOneOrder;
    private static int adNetworkTwoOrder;
    private static int adNetworkThreeOrder;
    private static int adNetworkFourOrder;
    private static int adNetworkFiveOrder;
    private static int leadBoltOrder;
    private static int adNetworkSixOrder;
    private static int adNetworkSevenOrder;
    private static int adNetworkEightOrder;
    private static int adNetworkNineOrder;
    private static int adNetworkTenOrder;
    private static int adNetworkElevenOrder;
    private static int adNetworkTwelveOrder;
    /**
     * Shared fallback position. resetFallbackIndex sets it to 0, and each showNextFallbackNetwork
     * call with a view adds 1 before scanning, so the first call after a reset starts at 1.
     */
    private static int currentFallbackIndex;

    static {
        // Index slots start at -1 except leadBoltIndex, which starts at 0. Every order slot starts
        // at -1 and networksInitialized starts false.
        adNetworkOneIndex = -1;
        adNetworkTwoIndex = -1;
        adNetworkThreeIndex = -1;
        adNetworkFourIndex = -1;
        adNetworkFiveIndex = -1;
        leadBoltIndex = 0;
        adNetworkSixIndex = -1;
        adNetworkSevenIndex = -1;
        adNetworkEightIndex = -1;
        adNetworkNineIndex = -1;
        adNetworkTenIndex = -1;
        adNetworkElevenIndex = -1;
        adNetworkTwelveIndex = -1;
        adNetworkOneOrder = -1;
        adNetworkTwoOrder = -1;
        adNetworkThreeOrder = -1;
        adNetworkFourOrder = -1;
        adNetworkFiveOrder = -1;
        leadBoltOrder = -1;
        adNetworkSixOrder = -1;
        adNetworkSevenOrder = -1;
        adNetworkEightOrder = -1;
        adNetworkNineOrder = -1;
        adNetworkTenOrder = -1;
        adNetworkElevenOrder = -1;
        adNetworkTwelveOrder = -1;
        networksInitialized = false;
    }

    /**
     * Forwards the activity's pause to each created network in the fixed sequence. Nothing here
     * catches an exception from a network's onPause, so one that throws stops the networks after
     * it.
     */
    static void dispatchPause(Activity activity) {
        if (adNetworkOne != null)
            adNetworkOne.onPause(activity);
        if (adNetworkTwo != null)
            adNetworkTwo.onPause(activity);
        if (adNetworkThree != null)
            adNetworkThree.onPause(activity);
        if (adNetworkFour != null)
            adNetworkFour.onPause(activity);
        if (adNetworkFive != null)
            adNetworkFive.onPause(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.onPause(activity);
        if (adNetworkSix != null)
            adNetworkSix.onPause(activity);
        if (adNetworkSeven != null)
            adNetworkSeven.onPause(activity);
        if (adNetworkEight != null)
            adNetworkEight.onPause(activity);
        if (adNetworkNine != null)
            adNetworkNine.onPause(activity);
        if (adNetworkTen != null)
            adNetworkTen.onPause(activity);
        if (adNetworkEleven != null)
            adNetworkEleven.onPause(activity);
        if (adNetworkTwelve != null)
            adNetworkTwelve.onPause(activity);
    }

    static void releaseNetworkRefs() {
        if (adNetworkOne != null);
        if (adNetworkTwo != null);
        if (adNetworkThree != null);
        if (adNetworkFour != null);
        if (adNetworkFive != null);
        if (leadBoltNetwork != null);
        if (adNetworkSix != null);
        if (adNetworkSeven != null);
        if (adNetworkEight != null);
        if (adNetworkNine != null);
        if (adNetworkTen != null);
        if (adNetworkEleven != null);
        if (adNetworkTwelve != null);
    }

    /**
     * Works like dispatchPause but for resume, with the same sequence and null checks.
     */
    static void dispatchResume(Activity activity) {
        if (adNetworkOne != null)
            adNetworkOne.onResume(activity);
        if (adNetworkTwo != null)
            adNetworkTwo.onResume(activity);
        if (adNetworkThree != null)
            adNetworkThree.onResume(activity);
        if (adNetworkFour != null)
            adNetworkFour.onResume(activity);
        if (adNetworkFive != null)
            adNetworkFive.onResume(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.onResume(activity);
        if (adNetworkSix != null)
            adNetworkSix.onResume(activity);
        if (adNetworkSeven != null)
            adNetworkSeven.onResume(activity);
        if (adNetworkEight != null)
            adNetworkEight.onResume(activity);
        if (adNetworkNine != null)
            adNetworkNine.onResume(activity);
        if (adNetworkTen != null)
            adNetworkTen.onResume(activity);
        if (adNetworkEleven != null)
            adNetworkEleven.onResume(activity);
        if (adNetworkTwelve != null)
            adNetworkTwelve.onResume(activity);
    }

    static void clearAdRefs() {
    }

    /**
     * Forwards destroy the same way. The slots stay set afterwards, so a later dispatch reaches
     * the same network objects again.
     */
    static void dispatchDestroy(Activity activity) {
        if (adNetworkOne != null)
            adNetworkOne.onDestroy(activity);
        if (adNetworkTwo != null)
            adNetworkTwo.onDestroy(activity);
        if (adNetworkThree != null)
            adNetworkThree.onDestroy(activity);
        if (adNetworkFour != null)
            adNetworkFour.onDestroy(activity);
        if (adNetworkFive != null)
            adNetworkFive.onDestroy(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.onDestroy(activity);
        if (adNetworkSix != null)
            adNetworkSix.onDestroy(activity);
        if (adNetworkSeven != null)
            adNetworkSeven.onDestroy(activity);
        if (adNetworkEight != null)
            adNetworkEight.onDestroy(activity);
        if (adNetworkNine != null)
            adNetworkNine.onDestroy(activity);
        if (adNetworkTen != null)
            adNetworkTen.onDestroy(activity);
        if (adNetworkEleven != null)
            adNetworkEleven.onDestroy(activity);
        if (adNetworkTwelve != null)
            adNetworkTwelve.onDestroy(activity);
    }

    /**
     * The counter is static, so this resets the position for every instance, and the next scan
     * begins at index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    @Override
    public final void showNextFallbackNetwork(View adView) {
        // A null view returns before the counter moves, so the skipped call does not use up a
        // fallback position.
        if ((adView == null)) {
            return;
        }
        AdNetwork foundNetwork = null;
        // The pre-increment advances the shared counter once per call, not once per loop pass. The
        // loop then runs through maxFallbackIndex unless a network is chosen, for example from 1
        // to 7 after a reset.
        for (int i = ++currentFallbackIndex; i <= maxFallbackIndex; i++) {
            if (DEBUG && i == -1) {
                if (leadBoltNetwork == null)
                    leadBoltNetwork = new LeadBoltAdNetwork();
                foundNetwork = leadBoltNetwork;

                break;
            }
        }

        // The network gets this manager as its listener and the fallback flag before any view is
        // attached.
        if (foundNetwork != null) {
            foundNetwork.listener = this;
            foundNetwork.fallbackActive = true;
        }

        if (foundNetwork != null) {
            // The network supplies its own container id, which is looked up inside the given ad
            // view. When the lookup returns null, nothing is attached.
            View foundAdView = Views.findById(adView,foundNetwork.getContainerId());

            if (foundAdView != null)
                foundNetwork.attach(foundAdView);
        }
    }
}
