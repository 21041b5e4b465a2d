package com.kb.Carrom3DFulla;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;

public abstract class GameBoard
{
	enum GameState {
		eInitializeBoard,
		eAssignNextPlayer,	
		eArrangeForOpeningShot,	
		ePositionStriker,
		eShootStriker,
		eBeginStroke,
		eStrokeStarted,		
		eStrokeFinished,
		eContinueBoard,
		eBoardOver,
		eNextBoard,
		eGameOver,
		eNextGame,
		eReplayMode,
		ePositionCoin,
		eMarshalCoin,
		eAwaitingUserInput,
		eUpdateScores,
		eNetworkPlayerActive,
		eAutoPlayQuery,
		eAutoPlayDisplayPoints,
		eAutoPlayBegin,
		eAutoPlayDoneComputing,
		eAutoPlayDoneMarshaling,
		eAutoPlayAnimateStroke,
		eAutoPlayFailed,
		eBoardOverResumed
	}

	enum DPADState {
		eUnknown,
		ePositionStriker,
		ePositionCoin,
		eShootStriker,
		eBeginStroke
	}
	
	enum DisplayMode {
		SHOOTONLY,
		NORMAL,
		CUESPIN,
		CUETILT,
		NONE
	}
	
	protected static GameServerClient gsvrClient = null;
	/**
	 * Reads the board and player IDs before Close() and nulling the field, so the abandon call
	 * still has them; it is posted to alertHandler rather than run inline, and is skipped when no
	 * board ID was assigned.
	 */
	void CloseGameServerClient() {
		if (gsvrClient != null) {
			final String myBoardID = gsvrClient.myBoardID;
			final int myPlayerID = gsvrClient.myPlayerID;
			gsvrClient.Close();
			gsvrClient = null;
			
			if (myBoardID != null && myBoardID.length() > 0)
				alertHandler.post(
					new Runnable() {
						public void run() {
							GameServerClient.AbandonBoard2(myBoardID, Integer.toString(myPlayerID));
						}
					}
				);				
		}
	}
	
	public static boolean networkPlay = true;
	public static Handler alertHandler = null;
	
	public GameState State = GameState.eInitializeBoard;
	public DPADState dpadState = DPADState.eUnknown;	// for joystick control of striker
	public Player[] arrPlayers = new Player[6];			// max players assuming 6.
	protected int nCurPlayer = -1;
	protected boolean boardExited = false;

	public Coin[] aCoins = new Coin[24];
	public int autoPlayPointCount = 0;
	public Vector2f strokePt = new Vector2f(-1, -1);
	public boolean bStroke = false;
	public boolean bOpeningShot;
	public float initOpeningShotAngle;
	public int nPickedCoin;
	protected boolean netSyncOpeningShot;
	DisplayMode displayMode;
	boolean birdsEyeView;
	float birdsEyeViewRot;
	public Carrom3DRenderer renderer;
	protected float fCueTilt;
	float cueTipOffset;
	boolean ballRepositioned;
	float maxCueTipOffset;
	/**
	 * Packed as (horizontal << 8) | vertical; each half is clamped to 26..230 by the input
	 * handlers, so both fit in a byte.
	 */
	int cueTipAB;	// cue tip impact offset: high byte horizontal, low byte vertical

	public boolean HandleTrackballEvent(MotionEvent v, Vector2fFactory fact) {
		boolean ret = false;
		if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			ret = true;
			boolean bSendRequest = false;
			int pickedCoin = this.nPickedCoin;
			if (displayMode == DisplayMode.CUETILT) {
				float trackballY = (v.getRawY());

				float ftilt = fCueTilt;
				// Trackball Y is scaled by 10 and truncated to whole degrees before subtracting,
				// so a roll of 0.35 lowers the tilt by 3; the result is clamped to 0..80.
				ftilt -=  (int)(10 * trackballY);
				ftilt = Math.max(0, Math.min(80, ftilt));
				setCueTiltF(ftilt, true);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			} else if (displayMode == DisplayMode.CUESPIN){
				float trackballY = (v.getRawY());
				// In CUESPIN mode trackball Y moves the low byte and trackball X the high byte,
				// the reverse of how the arguments read; setCueTipImpactOffset takes the high byte
				// first, so y is passed before x.
				int x = (this.cueTipAB&0xFF);
				x -= (int)(30 * trackballY);
				x = Math.max(26, Math.min(230, x));

				float trackballX = (v.getRawX());
				int y = (this.cueTipAB>>8);
				y += (int)(30 * trackballX);
				y = Math.max(26, Math.min(230, y));
				
				// Tells setCueTipImpactOffset which axis dominated this roll.
				boolean majorAxis = Math.abs(trackballX) > Math.abs(trackballY);
				setCueTipImpactOffset(y, x, majorAxis);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
			}
			else if (this.dpadState == DPADState.ePositionStriker) {
				if (pickedCoin != -1) {
					bSendRequest = true;
					this.bStroke = false;
					HandleTrackBallPositioning(v, pickedCoin);
				}
			} else if (this.dpadState == DPADState.eShootStriker) {
				bSendRequest = true;
		        float trackballY = (v.getRawY());
		        float trackballX = (v.getRawX());
				
		        bStroke = true;
		        float absX = Math.abs(trackballX);
		        float absY = Math.abs(trackballY);
		        if ( absX > absY) {
		        	// Small rolls (|x| <= 0.5) use a gain of 15 and larger ones 25; squaring
		        	// through x*|x| keeps the sign, so 0.4 rotates by 2.4 and 0.8 by 16.
		        	float mult = absX <= 0.5f ? 15.0f : 25.0f;
		        	renderer.fCameraRotYIncr += mult * (trackballX * absX);
		        } else {
		        	float y = 10*trackballY;
					// Keeps cueTipOffset inside 0..maxCueTipOffset; an overshoot snaps to the
					// bound instead of being partly applied.
					if (y < 0 && (cueTipOffset + y < 0))
						this.cueTipOffset = 0;
					else if (y > 0 && (cueTipOffset + y > maxCueTipOffset))
						this.cueTipOffset = maxCueTipOffset;
					else
						this.cueTipOffset += y;
		        }
			} else
				ret = false;
			// The remote update indexes aCoins with nPickedCoin, so it must not be -1 here; in the
			// positioning branch only a picked coin sets bSendRequest.
			if (bSendRequest && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
				gsvrClient.PositionAndShootStriker(
					this.aCoins[nPickedCoin].pos.x,
					this.aCoins[nPickedCoin].pos.y,
					this.strokePt.x - this.aCoins[nPickedCoin].pos.x,
					this.strokePt.y - this.aCoins[nPickedCoin].pos.y,
					this.initOpeningShotAngle,
					this.bStroke ? 1.0f : 0.0f,
					this.getCueSpinAndTilt(),
					this.GetCalledObjects(),
					false
				);
		}
		return ret;
	}

	protected boolean HandleKeyCodeTab(int keyCode) {
		return false;
	}
	
	protected boolean HandleKeyCodeRearrange() {
		boolean ret = false;
		if (bOpeningShot && (State == GameState.ePositionStriker || State == GameState.eShootStriker)) {
			ret = true;
			initOpeningShotAngle += 10;
			// Wraps the angle into 0..360 after each 10 degree step; netSyncOpeningShot marks the
			// new arrangement to be sent to the other players.
			if (initOpeningShotAngle > 360)
				initOpeningShotAngle -= 360;
			if (initOpeningShotAngle < 0)
				initOpeningShotAngle = 360 - initOpeningShotAngle;
			netSyncOpeningShot = true;
			ArrangeForOpeningShot();
		}
		return ret;
	}
	
	protected void SetNormalDisplayMode() {
		displayMode = DisplayMode.SHOOTONLY;
	}

	protected boolean HandleShootKeyCode(int keyCode) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_I: {
				this.displayMode = DisplayMode.SHOOTONLY;
				break;
			}
			case KeyEvent.KEYCODE_L: {
				this.displayMode = DisplayMode.SHOOTONLY;
				break;
			}
			case KeyEvent.KEYCODE_PERIOD:
			case KeyEvent.KEYCODE_BUTTON_R2: {
				if (bStroke) {
					this.displayMode = DisplayMode.SHOOTONLY;
					this.autoPlayPointCount = 0;
					dpadState = DPADState.eUnknown;
					nPickedCoin = this.GetStrikerIndex();
					this.SetState(GameState.eBeginStroke);
				} else
					ret = false;
				break;
			}
			default: break;
		}
		return ret;
	}
	
	/**
	 * Handled only while positioning or shooting the striker; returning false hands the key back
	 * to the caller.
	 */
	public boolean HandleKeyDown(int keyCode, KeyEvent event, Vector2fFactory fact) {
		boolean ret = false;
		if (State == GameState.ePositionStriker || State == GameState.eShootStriker) {
			ret = true;
			boolean bSendRequest = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					break;
				// When HandleBackKey declines, the board is marked exited and the key is reported
				// unhandled.
				if (!HandleBackKey()) {
					this.boardExited = true;
					ret = false;
				}
				break;
				
			case KeyEvent.KEYCODE_Y:
				return HandleKeyCodeRearrange();
				
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if (this.displayMode == DisplayMode.CUETILT) {
					float ftilt = fCueTilt;
					// Step grows with key repeat: 2 degrees on the first press, 4 on the first
					// repeat, and so on, clamped to 0..80.
					float ggg = 2 * (1+event.getRepeatCount());
					ftilt += (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? ggg : -ggg;	// 2 degree per keyrepeat
					ftilt = Math.max(0, Math.min(80, ftilt));
					setCueTiltF(ftilt, true);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					break;
				} else if (this.displayMode == DisplayMode.CUESPIN){
					int x = (this.cueTipAB&0xFF);
					// Vertical spin (low byte) moves 8 units per press, growing with repeat,
					// clamped to 26..230.
					int ggg = 8*(1+event.getRepeatCount());
					x += (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? ggg : -ggg;
					x = Math.max(26, Math.min(230, x));
					setCueTipImpactOffset(this.cueTipAB>>8, x, false);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
					break;
				} else if (this.dpadState == DPADState.eShootStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					// DPAD up shortens the pull (negative step), down lengthens it; 5 units times
					// (1 + repeat count).
					float ggg = (5* (1+event.getRepeatCount()));
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						ggg = -ggg;
					bStroke = true;

					if (ggg < 0 && (cueTipOffset + ggg < 0))
						cueTipOffset = 0;
					else if (ggg > 0 && (cueTipOffset + ggg > maxCueTipOffset))
						cueTipOffset = maxCueTipOffset;
					else
						cueTipOffset += ggg;
					
				} else if (this.dpadState == DPADState.ePositionStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					ret = HandleKeyPadPositioning(keyCode, event);
				} else
					ret = false;
				break;
			}
			case KeyEvent.KEYCODE_I:
			case KeyEvent.KEYCODE_L: {
				// Only key-down presses while in eShootStriker reach HandleShootKeyCode; the
				// spin/tilt display is refreshed either way.
				if (event.getAction() != KeyEvent.ACTION_DOWN || !ret || this.State != GameState.eShootStriker)
					ret = false;
				else
					ret = HandleShootKeyCode(keyCode);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				break;
			}
			case KeyEvent.KEYCODE_PERIOD: {
				if (event.getAction() != KeyEvent.ACTION_DOWN || !ret || this.State != GameState.eShootStriker)
					ret = false;
				else
					ret = HandleShootKeyCode(keyCode);
				renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				break;
			}
			
			// Each DPAD center press moves one step: pick the striker, then fix its position and
			// switch to aiming, then shoot.
			case KeyEvent.KEYCODE_DPAD_CENTER : {
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					break;
				// advance: pick striker -> position it -> aim and shoot
				switch (dpadState) {
				case eUnknown: 
					if (this.State == GameState.ePositionStriker) {
						nPickedCoin = this.GetStrikerIndex();
						dpadState = DPADState.ePositionStriker;
					} else 
						ret = false;
					break;
				case ePositionStriker: {

					this.autoPlayPointCount = 0;
					this.nPickedCoin = this.GetStrikerIndex();
					bStroke = true;
					SetState(GameState.eShootStriker);
					dpadState = DPADState.eShootStriker;
					ballRepositioned = true;
					break;
				}
				
				case eShootStriker : {
					// A shot fires only after the cue has been drawn back; with zero offset the
					// press does nothing.
					if (this.cueTipOffset > 0.0f) {
						this.autoPlayPointCount = 0;
						dpadState = DPADState.eUnknown;
						nPickedCoin = this.GetStrikerIndex();
						this.SetState(GameState.eBeginStroke);
					}
					break;
				}
				default: 
					ret = false;
					break;
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (this.displayMode == DisplayMode.CUESPIN) {
					//	cue tip offset
					int x = (this.cueTipAB>>8);
					int ggg = 8*(1+event.getRepeatCount());
					x += (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? ggg : -ggg;
					x = Math.max(26, Math.min(230, x));
					setCueTipImpactOffset(x, this.cueTipAB&0xFF, true);
					renderer.AddUserCommand(UserCommandType.DisplayCueSpinTilt);
				} else if (this.dpadState == DPADState.ePositionStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					ret = HandleKeyPadPositioning(keyCode, event);
					if (ret)
						bSendRequest = true;
				} else if (this.dpadState == DPADState.eShootStriker) {
					if (nPickedCoin == -1)
						nPickedCoin = this.GetStrikerIndex();
					int ggg = 1+event.getRepeatCount();
					// Rotation grows as n^1.5 with n = 1 + repeat count: 0.1 for a single press,
					// about 0.28 at n = 2, 0.52 at n = 3.
					float mult = 0.1f * ggg * (float)Math.sqrt(ggg);
					bStroke = true;
					
					mult *= (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? -1 : 1;
					
					// In bird's-eye view the aim rotates the overhead view instead of the camera.
					if (this.birdsEyeView)
						birdsEyeViewRot += mult;
					else
						this.renderer.fCameraRotYIncr += mult;
					bSendRequest = true;
				} else
					ret = false;
				if (bSendRequest && networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
					gsvrClient.PositionAndShootStriker(
						this.aCoins[nPickedCoin].pos.x,
						this.aCoins[nPickedCoin].pos.y,
						this.strokePt.x - this.aCoins[nPickedCoin].pos.x,
						this.strokePt.y - this.aCoins[nPickedCoin].pos.y,
						this.initOpeningShotAngle,
						this.bStroke ? 1.0f : 0.0f,
						this.getCueSpinAndTilt(),
						this.GetCalledObjects(),
						false
					);
				
				break;
			}
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1: {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					ret = HandleKeyCodeTab(keyCode);
				else
					ret = false;
				break;
			}
				
			case KeyEvent.KEYCODE_AT:
				ret = false;
				break;
				
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Slides the picked coin along the current player's baseline from StrikerPt2 toward StrikerPt1
	 * for positive X; nCurPlayer must be a valid player index.
	 */
	boolean HandleTrackBallPositioning(MotionEvent aEvent, int pickedCoin) {
        	float trackballX = (aEvent.getRawX());
		Vector2f dirVector = arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2);
		dirVector.Normalize();
        float absX = Math.abs(trackballX);
        if ( absX <= 0.5f) {
        	// Same small/large roll gains as the aiming code: 15 up to 0.5, then 25, applied to
        	// x*|x|.
        	dirVector.mulInPlace(trackballX * absX * 15.0f);
        } else {
        	dirVector.mulInPlace(trackballX * absX * 25.0f);
        }
        
		aCoins[pickedCoin].pos.addInPlace(dirVector);
		// If the move carried the coin past the end it was heading to, it snaps onto that end
		// point, keeping it on the segment.
		if (trackballX < 0) {
			if (aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2() > arrPlayers[nCurPlayer].StrikerPt2.sub(arrPlayers[nCurPlayer].StrikerPt1).Length2())
				aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt2);
		} else {
			if (aCoins[pickedCoin].pos.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2() > arrPlayers[nCurPlayer].StrikerPt1.sub(arrPlayers[nCurPlayer].StrikerPt2).Length2())
				aCoins[pickedCoin].pos.CopyOf(arrPlayers[nCurPlayer].StrikerPt1);
		}
		aCoins[pickedCoin].pos = GetBaseLinePosition(aCoins[pickedCoin].pos);
		// Position is always applied; an invalid spot only marks the striker for repositioning.
		aCoins[pickedCoin].eActive = IsStrikerPosValid() ? Coin.Status.Active : Coin.Status.RePosition;
		return true;
	}
}
