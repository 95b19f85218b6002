package com.alivc.player;

/**
 * Stand-in for the player SDK's status callback of its native player (TBMPlayer), which cannot be
 * had here. what 9 is a download status: arg1 24 progress, 25 error (code in arg2), 26 info
 * (arg2 15 complete, 16 start, 17 stop); obj is the url or a JSON object.
 */
public interface IPlayingHandler {

    int onStatus(int what, int arg1, int arg2, String obj);
}
