/*
 * Snooker variant setting six red balls, thirteen coins in all, and its server board name.
 */
package com.kb.Carrom3DFulla;

public class Snooker6 extends Snooker {
    Snooker6()
    {
        REDBALLS = 6;
        MAXCOINS = REDBALLS+7;
    }

    @Override
    String GetGameSvrBoardType() { return GetGameSvrBoardType("Snooker6V10"); }


}
