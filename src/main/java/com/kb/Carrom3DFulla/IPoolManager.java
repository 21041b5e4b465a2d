/*
 * Sound-effect interface with init and release methods. playSound takes a map ID and one of the
 * sound ID constants declared here.
 */
package com.kb.Carrom3DFulla;

interface IPoolManager{
	int STRIKER_SOUND = 1;
	int COIN_SOUND = 2;
	int MULTICOIN_SOUND = 3;
	int COINCOIN_SOUND = 4;
	int POCKET_SOUND = 5;
	
	int POOL_CUE_SOUND = 6;
	int POOL_CUSHION_SOUND = 7;
	int	POOL_BALL_BALL_SOUND = 8;	
	int POOL_POCKET_SOUND = 9;
	int SNKR_POCKET_SOUND = 10;
	
	int ONLINE_SOUND = 100;
	int FOUL_SOUND = 101;

	void init();
	
	void release();
	
	void playSound(int mapID, int SoundID);
}
