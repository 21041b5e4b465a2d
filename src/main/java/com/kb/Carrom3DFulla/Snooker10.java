/*
 * Snooker variant setting ten red balls, seventeen coins in all, and its server board name.
 */
package com.kb.Carrom3DFulla;

public class Snooker10 extends Snooker {
    Snooker10()
    {
        REDBALLS = 10;
        MAXCOINS = REDBALLS+7;
    }

    @Override
    String GetGameSvrBoardType() { return GetGameSvrBoardType("Snooker10V10"); }


}
