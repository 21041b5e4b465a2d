/*
 * Holds the game's configuration as static fields, with enum types that map each menu option to a
 * fixed integer code for storage. Initialize picks device-dependent rendering defaults from a
 * system feature and the device model string. RestoreUserSettings then loads stored preferences
 * and uses some of those current values as fallbacks for missing keys, so it should run after
 * Initialize. SaveUserSettings writes the same keys back, then writes per-game statistics to a
 * second preference file and signals the backup service. The ambient light colour in ambLight is
 * recomputed from an index into a packed grey table whenever that index changes.
 */
package com.kb.Carrom3DFulla.Settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.GameServer.GameServerClient;

/**
 * All members are static, so the class acts as one process-wide store. Changes reach disk only
 * through SaveUserSettings or the UpdatePref methods.
 */
public class Settings {

	/**
	 * Trajectory display choice, stored under the preference key ShowTrajectory rather than under
	 * its own name. Codes run 0 to 4 in declaration order.
	 */
	public enum CollisionVector {
		CueShort(0), CueLong(1), ObjShort(2), ObjLong(3), None(4);

		private final int vec;

		private CollisionVector(int vec) {
			this.vec = vec;
		}

		public int getVec() {
			return vec;
		}

		/**
		 * Linear scan for the matching code. Any code outside 0..4, such as one from a damaged
		 * preference, falls back to ObjShort, which is also the default RestoreUserSettings uses
		 * for a missing key.
		 */
		public static CollisionVector fromVec(int vec) {
			for (CollisionVector p : CollisionVector.values()) {
				if (p.getVec() == vec)
					return p;
			}
			return ObjShort;
		}

		/**
		 * Maps each constant to the label shown to the player. The five declared constants each
		 * have a case, so the default branch is never reached by them.
		 */
		public static String getFriendlyName(CollisionVector cv) {
			String friendlyName;
			switch (cv) {
			case CueShort:
				friendlyName = "Cue Short";
				break;
			case CueLong:
				friendlyName = "Cue Long";
				break;
			case ObjShort:
				friendlyName = "Object Short";
				break;
			case ObjLong:
				friendlyName = "Object Long";
				break;
			case None:
				friendlyName = "None";
				break;
			default:
				friendlyName = "Unknown";
				break;
			}
			return friendlyName;
		}
	}

	public enum LightSource {
		None(0), Directional(1), Point(2);

		private final int src;

		private LightSource(int src) {
			this.src = src;
		}

		public int getSource() {
			return src;
		}

		/**
		 * Unknown codes yield None, not the Directional value that RestoreUserSettings uses when
		 * the key is missing.
		 */
		public static LightSource fromSource(int src) {
			for (LightSource p : LightSource.values()) {
				if (p.getSource() == src)
					return p;
			}
			return None;
		}
	}

	public enum TextureResolution {
		Auto(0), Low(1), High(2);

		private final int res;

		private TextureResolution(int res) {
			this.res = res;
		}

		public int getResolution() {
			return res;
		}

		/**
		 * Unknown codes yield Auto, the same value used as the stored default.
		 */
		public static TextureResolution fromResolution(int res) {
			for (TextureResolution p : TextureResolution.values()) {
				if (p.getResolution() == res)
					return p;
			}
			return Auto;
		}
	}

	public enum OnlineChat {
		Disable(0), Private(1), All(2);

		private final int chat;

		private OnlineChat(int c) {
			chat = c;
		}

		public int getOnlineChat() {
			return chat;
		}

		/**
		 * Unknown codes yield Disable, matching the default used on restore.
		 */
		public static OnlineChat fromOnlineChat(int c) {
			for (OnlineChat p : OnlineChat.values()) {
				if (p.getOnlineChat() == c)
					return p;
			}
			return Disable;
		}
	}

	public enum BoardDesign {
		Standard(0), Fancy(1);

		private final int dsgn;

		private BoardDesign(int dsgn) {
			this.dsgn = dsgn;
		}

		public int getDesign() {
			return dsgn;
		}

		public static BoardDesign fromDesign(int dsgn) {
			for (BoardDesign p : BoardDesign.values()) {
				if (p.getDesign() == dsgn)
					return p;
			}
			return Standard;
		}

		/**
		 * Returns the constant declared after this one and wraps around, so Standard gives Fancy
		 * and Fancy gives Standard. The match flag makes the loop return on the iteration after
		 * the current code is found. If the current constant is last, the loop ends and index 0 is
		 * returned.
		 */
		public BoardDesign getNextDesign() {
			boolean match = false;

			for (BoardDesign p : BoardDesign.values()) {
				if (match)
					return p;
				if (p.getDesign() == dsgn) {
					match = true;
				}
			}

			return BoardDesign.values()[0];
		}
	}

	public enum MeshComplexity {
		Low(0), Medium(1), High(2), VeryHigh(3);

		private final int mc;

		private MeshComplexity(int mc) {
			this.mc = mc;
		}

		public int getMeshComplexity() {
			return mc;
		}

		public static MeshComplexity fromMeshComplexity(int mc) {
			for (MeshComplexity p : MeshComplexity.values()) {
				if (p.getMeshComplexity() == mc)
					return p;
			}
			// This fallback is Medium, while RestoreUserSettings uses High as the default for a
			// missing key.
			return Medium;
		}

		/**
		 * Same wrap-around stepping as BoardDesign: Medium gives High, and VeryHigh gives Low.
		 */
		public MeshComplexity getNextMeshComplexity() {
			boolean match = false;

			for (MeshComplexity p : MeshComplexity.values()) {
				if (match)
					return p;
				if (p.getMeshComplexity() == mc) {
					match = true;
				}
			}

			return MeshComplexity.values()[0];
		}
	}

	public enum Scenery {
		Standard(0), Outdoor(1), Fancy(2), Office(3);

		private final int scn;

		private Scenery(int scn) {
			this.scn = scn;
		}

		public int getScenery() {
			return scn;
		}

		public static Scenery fromScenery(int scn) {
			for (Scenery p : Scenery.values()) {
				if (p.getScenery() == scn)
					return p;
			}
			return Standard;
		}

		/**
		 * Cycles in declaration order: Fancy gives Office, and Office wraps back to Standard.
		 */
		public Scenery getNextScenery() {
			boolean match = false;

			for (Scenery p : Scenery.values()) {
				if (match)
					return p;
				if (p.getScenery() == scn) {
					match = true;
				}
			}

			return Scenery.values()[0];
		}
	}

	public enum APSkill {
		AP_FLAWLESS(0), AP_VETERAN(1), AP_GRADUATE(2), AP_ROOKIE(3);

		private final int skill;

		private APSkill(int skill) {
			this.skill = skill;
		}

		/**
		 * Returns the same code as getSkill, widened to float.
		 */
		public float getSkillF() {
			return skill;
		}

		public int getSkill() {
			return skill;
		}

		public static APSkill fromSkill(int skill) {
			for (APSkill p : APSkill.values()) {
				if (p.getSkill() == skill)
					return p;
			}
			// Unknown codes yield AP_VETERAN, the same value used as the stored default.
			return AP_VETERAN;
		}
	}

	public enum ShootOptions {
		ShootButton(0), Swipe(1), Both(2);

		private final int opt;

		private ShootOptions(int opt) {
			this.opt = opt;
		}

		public int getOption() {
			return opt;
		}

		public static ShootOptions fromOption(int opt) {
			for (ShootOptions p : ShootOptions.values()) {
				if (p.getOption() == opt)
					return p;
			}
			// Unknown codes yield ShootButton, matching the restore default.
			return ShootButton;
		}
	}

	public static boolean slender = true;
	public static boolean usingGLES2 = true;
	public static boolean isGoogleTV = false;
	public static float screenDensity = 240.0f;
	public static float densityScaling = 1.0f;

	public static boolean settingsModified = false;

	public static boolean showScenery = true;
	public static boolean showPedestal = true;
	public static boolean showPocketNets = true;
	public static boolean showShadows = true;
	public static boolean showTranslucentBoard = false;
	public static boolean hideOffBoardGamePieces = false;
	public static boolean hidePrompts = true;
	public static boolean preventSleep = true;
	/**
	 * Overwritten per device by Initialize, and then by the stored preference if one exists.
	 */
	public static boolean useGlFinish = true;
	/**
	 * Starts true, but the static block near the end of the class may set it false before any
	 * method here runs. RestoreUserSettings then uses that value as its fallback.
	 */
	public static boolean useGLES20 = true;

	public static boolean showZoomButton = true;
	public static boolean showMenuButton = true;
	public static boolean showFBButton = true;
	public static boolean showExtrasButton = true;
	public static boolean showPowerBar = true;

	public static CollisionVector eCollisionVector = CollisionVector.ObjShort;
	/**
	 * Copies the value of eCollisionVector once, at class initialisation. Later assignments to
	 * eCollisionVector, including the one in RestoreUserSettings, do not change it.
	 */
	public static CollisionVector eCurrentCollisionVector = eCollisionVector;
	public static boolean elasticShots = false;
	public static boolean pollOnlinePlayers = true;
	public static int pollInterval = 4000;

	/**
	 * Live physics tuning values. Each has a DEF_ constant below with the same starting value,
	 * which RestoreUserSettings uses as its fallback and, for some of them, as a forced reset for
	 * older stored data.
	 */
	public static float strikerFric = 0.08f;
	public static float coinFric = 0.12f;
	public static float rollingFric = 0.013f;
	public static float crokFric = 0.12f; 
	public static float strikerCoinMassRatio = 1.8f;
	public static float poolCueMassRatio = 1.0f;
	public static float restitution = 0.92f;
	public static float poolCushRest = 0.75f;
	public static float poolCushComprFactor = 0.095f;
	public static float poolSlidingFric = 0.2f;
	public static float fieldOfView = 15.0f;

	/**
	 * The mutable fields above repeat these literals instead of referring to them. A changed
	 * default must therefore be edited in both places to keep the starting value and the restore
	 * fallback equal.
	 */
	public final static float DEF_strikerFric = 0.08f;
	public final static float DEF_coinFric = 0.12f;
	public final static float DEF_rollingFric = 0.013f;
	public final static float DEF_crokFric = 0.12f; 
	public final static float DEF_strikerCoinMassRatio = 1.8f;
	public final static float DEF_poolCueMassRatio = 1.0f;
	public final static float DEF_restitution = 0.92f;
	public final static float DEF_poolCushRest = 0.75f;
	public final static float DEF_poolCushComprFactor = 0.095f;
	public final static float DEF_poolSlidingFric = 0.2f;
	public final static float DEF_fieldOfView = 15.0f;

	public static LightSource lightSource = LightSource.Directional;
	public static float[] lightPosDefault = new float[] {0, 10000, 0, 1};

	public static ShootOptions eShootOption = ShootOptions.ShootButton;
	public static APSkill eAPSkillLevel = APSkill.AP_VETERAN;
	public static TextureResolution eTexResolution = TextureResolution.Auto;
	public static Scenery eScenery = Scenery.Standard;
	public static MeshComplexity eMeshComplexity = MeshComplexity.Medium;
	public static OnlineChat eOnlineChat = OnlineChat.Disable;

	public static boolean chatTermsAccepted = false;
	public static boolean notifyChatAvailability = false;

	public static boolean useSphericalCoins = false;
	public static boolean enableSounds = true;
	public static boolean enablePanMode = true;

	/**
	 * RGBA components in the 0..1 range, with alpha fixed at 1.
	 */
	public static float[] defaultAmb = {0.5f, 0.5f, 0.5f, 1};
	public static float[] defaultDiff = {0.85f, 0.85f, 0.85f, 1};
	public static float[] defaultSpec = {0.90f, 0.90f, 0.90f, 1};
	public static float defaultShine = 4;
	public static float sceneryRotn = 0;
	public static float touchSensitivity = 0;
	public static int poolTableColor = 0;
	public static int carromTableColor = 0;
	public static int crokTableColor = 0;
	public static int poolTableBorder = 0;
	public static int carromTableBorder = 0;
	public static int crokTableBorder = 0;
	public static String versionName = "";
	public static String serverNotifTS = "";
	public static boolean lowResTexture = true;
	public static boolean useVBOs = true;
	public static boolean trainingCueBall = false;
	public static boolean ballReflections = true;

	public static boolean trueColorRendering = false;

	/**
	 * Overwrites trueColorRendering and useGlFinish unconditionally. Calling it after
	 * RestoreUserSettings would discard the stored choices, and calling it before lets its
	 * device-based results act as restore fallbacks.
	 */
	public static void Initialize(Context context) {
		// isGoogleTV becomes true only when the package manager reports this named system feature.
		if (context.getPackageManager().hasSystemFeature(
				"com.google.android.tv")) {
			isGoogleTV = true;
		} else {
			isGoogleTV = false;
		}

		boolean isGalaxyS2 = false;
		// Compares the model string, case-insensitively, against a fixed list of identifiers. The
		// second list below works the same way.
		if (Build.MODEL.equalsIgnoreCase("GT-I9100")
				|| Build.MODEL.equalsIgnoreCase("GT-I9100G")
				|| Build.MODEL.equalsIgnoreCase("GT-I9108")
				|| Build.MODEL.equalsIgnoreCase("GT-I9100P")
				|| Build.MODEL.equalsIgnoreCase("SPH-D710")
				|| Build.MODEL.equalsIgnoreCase("SGH-T989")
				|| Build.MODEL.equalsIgnoreCase("SGH-I777")
				|| Build.MODEL.equalsIgnoreCase("SGH-I727")
				|| Build.MODEL.equalsIgnoreCase("SGH-I927")
				|| Build.MODEL.equalsIgnoreCase("SCH-R760")
				|| Build.MODEL.equalsIgnoreCase("GT-I9100T")
				|| Build.MODEL.equalsIgnoreCase("SGH-i727R")
				|| Build.MODEL.equalsIgnoreCase("GT-I9100M")
				|| Build.MODEL.equalsIgnoreCase("SGH-I757M")
				|| Build.MODEL.equalsIgnoreCase("SGH-T989D")
				)
			isGalaxyS2 = true;

		boolean isGalaxyS3 = false;
		if (Build.MODEL.equalsIgnoreCase("GT-I9300")
				|| Build.MODEL.equalsIgnoreCase("SGH-T999")
				|| Build.MODEL.equalsIgnoreCase("SGH-I747")
				|| Build.MODEL.equalsIgnoreCase("SPH-L710")
				|| Build.MODEL.equalsIgnoreCase("SCH-I535")
				|| Build.MODEL.equalsIgnoreCase("SHV-E210K")
				|| Build.MODEL.equalsIgnoreCase("SHV-E210L")
				|| Build.MODEL.equalsIgnoreCase("SHV-E210S")
				|| Build.MODEL.equalsIgnoreCase("SGH-N064")
				|| Build.MODEL.equalsIgnoreCase("SCH-R530")
				)
			isGalaxyS3 = true;

		// True when the TV feature is present, either model list matches, or the model equals one
		// of the four single strings named here.
		trueColorRendering = isGoogleTV
				|| Build.MODEL.equalsIgnoreCase("NEXUS 7")
				|| Build.MODEL.equalsIgnoreCase("GALAXY NEXUS")
				|| Build.MODEL.equalsIgnoreCase("GT-P1000") || isGalaxyS2
				|| isGalaxyS3
				|| Build.MODEL.equalsIgnoreCase("MB860");
		// Negation of nearly the same test. It covers every case above except the last model
		// string, for which trueColorRendering is true and useGlFinish stays true.
		useGlFinish = !(isGoogleTV || Build.MODEL.equalsIgnoreCase("NEXUS 7")
				|| Build.MODEL.equalsIgnoreCase("GALAXY NEXUS")
				|| Build.MODEL.equalsIgnoreCase("GT-P1000") || isGalaxyS2 || isGalaxyS3
				);
	}
	
	final public static boolean forNabiAppZone = false;
	
	final private static String AmazonMarketURI = "http://www.amazon.com/gp/mas/dl/android/";
	final private static String GoogleMarketURI = "market://search?q=pname:";
	final public static String MarketURIBase = GoogleMarketURI;
	final public static String FullVerPkgName = "com.kb.Carrom3DFulla";
	/**
	 * Appends the full-version package name to whichever prefix MarketURIBase holds.
	 */
	final public static String MarketURIFull = MarketURIBase + FullVerPkgName;

	public static boolean isGoogleMarket() {
		// forNabiAppZone is a compile-time false, so this returns true.
		boolean isGoogle = forNabiAppZone ? false : true;

		return isGoogle;
	}


	/**
	 * Reads the installed package's version code. SaveUserSettings stores it as pkgVersion so that
	 * RestoreUserSettings can gate version-dependent keys.
	 */
	private static int getPackageVersionCode(Context context) {
		int pkgVersionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			pkgVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// unknown package: report version 0
		}
		return pkgVersionCode;
	}

	/**
	 * Loads each stored setting into the static fields and uses the getter's second argument
	 * whenever a key is absent, so a fresh install gets those defaults. Most fallbacks are fixed
	 * literals, but trueColorRendering, useGLES20, useGlFinish and the server addresses fall back
	 * to the field's current value.
	 */
	public static void RestoreUserSettings(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		// A missing pkgVersion reads as 0, which the version checks below treat as older than 220.
		int pkgVersion = settings.getInt("pkgVersion", 0);

		showScenery = settings.getBoolean("showScenery", true);
		showPedestal = settings.getBoolean("showPedestal", true);
		showPocketNets = settings.getBoolean("showPocketNets", true);
		showShadows = settings.getBoolean("showShadows", true);
		hideOffBoardGamePieces = settings.getBoolean("hideOffBoardGamePieces", false);
		hidePrompts = settings.getBoolean("hidePrompts", true);
		ballReflections = settings.getBoolean("ballReflections", true);
		trainingCueBall = settings.getBoolean("trainingCueBall", false);

		showZoomButton = settings.getBoolean("showZoomButton", true);
		showMenuButton = settings.getBoolean("showMenuButton", true) ;
		showFBButton = settings.getBoolean("showFBButton", true);
		showExtrasButton = settings.getBoolean("showExtrasButton", true);

		trueColorRendering = settings.getBoolean("trueColorRendering", trueColorRendering);
		enableSounds = settings.getBoolean("enableSounds", true);
		// Stored under a key that differs from the field name. SaveUserSettings uses the same key,
		// and the two must stay matched.
		useVBOs = settings.getBoolean("useVBOs2", true);
		preventSleep = settings.getBoolean("preventSleep", true);
		useGLES20 = settings.getBoolean("useGLES20", useGLES20);
		useGlFinish = settings.getBoolean("useGlFinish", useGlFinish);
		useSphericalCoins = settings.getBoolean("useSphericalCoins", false);
		enablePanMode = settings.getBoolean("enablePanMode", true);
		// The default index 5 selects 1911, which is 7 in each 4-bit channel, so SetAmbLight sets
		// red, green and blue to 7/16 = 0.4375. An index above 13 is clamped to 13 before it is
		// used.
		curLightIdx = settings.getInt("ambientLightIdx", 5);
		SetAmbLight();

		int lightOpt = settings.getInt("lightSource", LightSource.Directional.getSource());
		lightSource = LightSource.fromSource(lightOpt);

		int resOpt = settings.getInt("textureResolution", TextureResolution.Auto.getResolution());
		eTexResolution = TextureResolution.fromResolution(resOpt);

		int skillOpt = settings.getInt("APSkillLevel", APSkill.AP_VETERAN.getSkill());
		eAPSkillLevel = APSkill.fromSkill(skillOpt);

		int scnOpt = settings.getInt("Scenery", Scenery.Standard.getScenery());
		eScenery = Scenery.fromScenery(scnOpt);

		// The restore default here is High, while fromMeshComplexity falls back to Medium for an
		// unknown code.
		int mcOpt = settings.getInt("MeshComplexity", MeshComplexity.High.getMeshComplexity());
		eMeshComplexity = MeshComplexity.fromMeshComplexity(mcOpt);

		int soOpt = settings.getInt("ShootOption", ShootOptions.ShootButton.getOption());
		eShootOption = ShootOptions.fromOption(soOpt);

		sceneryRotn = settings.getFloat("sceneryRotn", 0);
		touchSensitivity = settings.getFloat("touchSensitivity", 0);

		// The trajectory choice is kept under the key ShowTrajectory, and SaveUserSettings writes
		// the same key.
		int cvOpt = settings.getInt("ShowTrajectory", CollisionVector.ObjShort.getVec());
		eCollisionVector = CollisionVector.fromVec(cvOpt);

		elasticShots = settings.getBoolean("elasticShots", false);

		strikerFric = settings.getFloat("strikerFric", DEF_strikerFric);
		coinFric = settings.getFloat("coinFric", DEF_coinFric);
		crokFric = settings.getFloat("crokFric", DEF_crokFric);
		strikerCoinMassRatio = settings.getFloat("strikerCoinMassRatio",
				DEF_strikerCoinMassRatio);
		poolCueMassRatio = settings.getFloat("poolCueMassRatio",
				DEF_poolCueMassRatio);

		// Preferences written by a package with version code below 220, or with no pkgVersion at
		// all, get the DEF_ constants for rolling friction, restitution and the pool cushion and
		// sliding values instead of the stored floats. The pool table colour and border are reset
		// the same way below. Once SaveUserSettings stores a version code of 220 or more, later
		// restores read these keys.
		if (pkgVersion < 220) {
			rollingFric = DEF_rollingFric;
			restitution = DEF_restitution;
			poolCushRest = DEF_poolCushRest;
			poolCushComprFactor = DEF_poolCushComprFactor;
			poolSlidingFric = DEF_poolSlidingFric;
		} else {
			rollingFric = settings.getFloat("rollingFric", DEF_rollingFric);
			restitution = settings.getFloat("restitution", DEF_restitution);
			poolCushRest = settings.getFloat("poolCushRest", DEF_poolCushRest);
			poolCushComprFactor = settings.getFloat("poolCushComprFactor", DEF_poolCushComprFactor);
			poolSlidingFric = settings.getFloat("poolSlidingFric", DEF_poolSlidingFric);
		}

		fieldOfView = settings.getFloat("fieldOfView", DEF_fieldOfView);

		pollOnlinePlayers = settings.getBoolean("pollOnlinePlayers", true);
		// The game server's addresses, when the preferences point them at another server
		GameServerClient.serviceUri = settings.getString("serviceUri", GameServerClient.serviceUri);
		GameServerClient.serviceAsyncUri = settings.getString("serviceAsyncUri", GameServerClient.serviceAsyncUri);
		serverNotifTS = settings.getString("serverNotifTS", "");

		int onlineChatToggle = settings.getInt("OnlineChat", OnlineChat.Disable.getOnlineChat());
		eOnlineChat = OnlineChat.fromOnlineChat(onlineChatToggle);

		// The game count and rating flag belong to GameSelection but are kept in this same
		// preference file.
		GameSelection.numGamesPlayed = settings.getInt("numGamesPlayed", 0);
		GameSelection.ratingAdded = settings.getBoolean("ratingAdded", false);

		if (pkgVersion < 220) {
			poolTableColor = 0;
			poolTableBorder = 0;		
		} else {
			poolTableColor = settings.getInt("poolTableColor", 0);
			poolTableBorder = settings.getInt("poolTableBorder", 0);
		}
		carromTableColor = settings.getInt("carromTableColor", 0);
		crokTableColor = settings.getInt("crokTableColor", 0);
		carromTableBorder = settings.getInt("carromTableBorder", 0);
		crokTableBorder = settings.getInt("crokTableBorder", 0);

		// Statistics come from a second preference file. Each game's stats object is passed the
		// same name that SaveUserSettings uses for it, so the names in both lists must match.
		settings = context
				.getSharedPreferences("Carrom3DCashValues", Context.MODE_PRIVATE);
		GameSelection.statsSquareCarrom.getStats(settings, "SquareCarrom");
		GameSelection.statsRoundCarrom.getStats(settings, "RoundCarrom");
		GameSelection.statsHexCarrom.getStats(settings, "HexCarrom");
		GameSelection.statsCrokinole.getStats(settings, "Crokinole");
		GameSelection.statsPoolUS8.getStats(settings, "PoolUS8");
		GameSelection.statsPoolUK8.getStats(settings, "PoolUK8");
		GameSelection.statsPoolUS9.getStats(settings, "PoolUS9");
		GameSelection.statsPoolUS6.getStats(settings, "PoolUS6");
		GameSelection.statsPoolUS10.getStats(settings, "PoolUS10");
		GameSelection.statsPoolUS3.getStats(settings, "PoolUS3");
		GameSelection.statsPoolStraight.getStats(settings, "PoolStraight");
		GameSelection.statsOnePocket.getStats(settings, "OnePocket");
		GameSelection.statsCaromBilliards.getStats(settings, "CaromBilliards");
		GameSelection.statsSnooker.getStats(settings, "Snooker");
		GameSelection.statsSnooker6.getStats(settings, "Snooker6");
		GameSelection.statsSnooker10.getStats(settings, "Snooker10");
		GameSelection.statsPoolDrill.getStats(settings, "PoolDrill");
		GameSelection.statsPoolDrill2.getStats(settings, "PoolDrill2");
	}

	/**
	 * Mirrors RestoreUserSettings key for key. The first file is committed before the second is
	 * opened, so a failure between the two commits leaves settings saved but stats unchanged.
	 */
	public static void SaveUserSettings(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Holds the running package's version code, or 0 if the lookup fails. A 0 here makes the
		// next restore reset the version-gated pool values.
		editor.putInt("pkgVersion", getPackageVersionCode(context));
		editor.putBoolean("showScenery", showScenery);
		editor.putBoolean("showPedestal", showPedestal);
		editor.putBoolean("showPocketNets", showPocketNets);
		editor.putBoolean("showShadows", showShadows);
		editor.putBoolean("hideOffBoardGamePieces", hideOffBoardGamePieces);
		editor.putBoolean("hidePrompts", hidePrompts);
		editor.putBoolean("ballReflections", ballReflections);
		editor.putBoolean("trainingCueBall", trainingCueBall);

		editor.putBoolean("showZoomButton", showZoomButton);
		editor.putBoolean("showMenuButton", showMenuButton);
		editor.putBoolean("showFBButton", showFBButton);
		editor.putBoolean("showExtrasButton", showExtrasButton);

		editor.putBoolean("trueColorRendering", trueColorRendering);
		editor.putBoolean("enableSounds", enableSounds);
		editor.putBoolean("useVBOs2", useVBOs);
		editor.putBoolean("preventSleep", preventSleep);
		editor.putBoolean("useGLES20", useGLES20);
		editor.putBoolean("useGlFinish", useGlFinish);
		editor.putBoolean("useSphericalCoins", useSphericalCoins);
		editor.putBoolean("enablePanMode", enablePanMode);
		editor.putInt("lightSource", lightSource.getSource());

		editor.putInt("textureResolution", eTexResolution.getResolution());
		editor.putInt("APSkillLevel", eAPSkillLevel.getSkill());
		editor.putInt("Scenery", eScenery.getScenery());
		editor.putInt("MeshComplexity", eMeshComplexity.getMeshComplexity());
		editor.putInt("ShootOption", eShootOption.getOption());
		editor.putInt("ambientLightIdx", curLightIdx);

		editor.putFloat("sceneryRotn", sceneryRotn);
		editor.putFloat("touchSensitivity", touchSensitivity);
		editor.putInt("ShowTrajectory", eCollisionVector.getVec());
		editor.putBoolean("elasticShots", elasticShots);
		editor.putFloat("strikerFric", strikerFric);
		editor.putFloat("coinFric", coinFric);
		editor.putFloat("rollingFric", rollingFric);
		editor.putFloat("crokFric", crokFric);
		editor.putFloat("strikerCoinMassRatio", strikerCoinMassRatio);
		editor.putFloat("poolCueMassRatio", poolCueMassRatio);
		editor.putFloat("restitution", restitution);
		editor.putFloat("poolCushRest", poolCushRest);
		editor.putFloat("poolCushComprFactor", poolCushComprFactor);
		editor.putFloat("poolSlidingFric", poolSlidingFric);
		editor.putFloat("fieldOfView", fieldOfView);

		editor.putBoolean("pollOnlinePlayers", pollOnlinePlayers);

		editor.putInt("OnlineChat", eOnlineChat.getOnlineChat());
		editor.putString("serverNotifTS", serverNotifTS);

		editor.putInt("numGamesPlayed", GameSelection.numGamesPlayed);
		editor.putBoolean("ratingAdded", GameSelection.ratingAdded);
		editor.putInt("poolTableColor", poolTableColor);
		editor.putInt("carromTableColor", carromTableColor);
		editor.putInt("crokTableColor", crokTableColor);
		editor.putInt("poolTableBorder", poolTableBorder);
		editor.putInt("carromTableBorder", carromTableBorder);
		editor.putInt("crokTableBorder", crokTableBorder);

		// commit writes to disk synchronously before returning.
		editor.commit();

		settings = context
				.getSharedPreferences("Carrom3DCashValues", Context.MODE_PRIVATE);
		// A fresh editor on the statistics file. Each stats object adds its keys under the name
		// given, and nothing reaches disk until the commit below.
		editor = settings.edit();

		GameSelection.statsSquareCarrom.putStats(editor, "SquareCarrom");
		GameSelection.statsRoundCarrom.putStats(editor, "RoundCarrom");
		GameSelection.statsHexCarrom.putStats(editor, "HexCarrom");
		GameSelection.statsCrokinole.putStats(editor, "Crokinole");
		GameSelection.statsPoolUS8.putStats(editor, "PoolUS8");
		GameSelection.statsPoolUK8.putStats(editor, "PoolUK8");
		GameSelection.statsPoolUS9.putStats(editor, "PoolUS9");
		GameSelection.statsPoolUS6.putStats(editor, "PoolUS6");
		GameSelection.statsPoolUS10.putStats(editor, "PoolUS10");
		GameSelection.statsPoolUS3.putStats(editor, "PoolUS3");
		GameSelection.statsPoolStraight.putStats(editor, "PoolStraight");
		GameSelection.statsOnePocket.putStats(editor, "OnePocket");
		GameSelection.statsCaromBilliards.putStats(editor, "CaromBilliards");
		GameSelection.statsSnooker.putStats(editor, "Snooker");
		GameSelection.statsSnooker6.putStats(editor, "Snooker6");
		GameSelection.statsSnooker10.putStats(editor, "Snooker10");
		GameSelection.statsPoolDrill.putStats(editor, "PoolDrill");
		GameSelection.statsPoolDrill2.putStats(editor, "PoolDrill2");

		editor.commit();

		// backup data
		BackupManager bm = new BackupManager(context);
		// Tells the platform backup service that app data changed. Calling it after both commits
		// means a backup taken afterwards sees the new values.
		bm.dataChanged();
	}

	/**
	 * Writes one key straight to the main preference file without touching the static fields. The
	 * matching field keeps its old value until RestoreUserSettings reads the key back, and a later
	 * SaveUserSettings overwrites the key if it is one that method writes.
	 */
	public static void UpdatePrefInt(Context context, String prefName, int val) {
		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefName, val);
		editor.commit();
	}

	public static void UpdatePrefBoolean(Context context, String prefName, boolean val) {
		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefName, val);
		editor.commit();
	}

	public static void UpdatePrefString(Context context, String prefName, String val) {
		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefName, val);
		editor.commit();
	}

	public static String GetPrefString(Context context, String prefName) {
		SharedPreferences settings = context.getSharedPreferences(
				"Carrom3DPreferences", Context.MODE_PRIVATE);
		// Returns null when the key has never been written.
		String val = settings.getString(prefName, null);
		return val;
	}

	/**
	 * Index into lightValues. The static block below advances it once, so after class
	 * initialisation it is 11 until RestoreUserSettings replaces it.
	 */
	public static int curLightIdx = 10;
	// grey levels packed as 4-bit RGB: 0x222 .. 0xFFF
	private static short[] lightValues = {546, 819, 1092, 1365, 1638, 1911,
			2184, 2457, 2730, 3003, 3276, 3549, 3822, 4095};

	/**
	 * RGBA ambient colour filled in place by SetAmbLight. Alpha stays 1, and the same array object
	 * is reused.
	 */
	public static float[] ambLight = {0.0f, 0.0f, 0.0f, 1.0f};

	static {
		// Static initialisers run in source order, so curLightIdx, lightValues and ambLight are
		// already set when this line runs. The rotation moves index 10 to 11, which selects 3549,
		// or 13 in each channel, so ambLight becomes 0.8125 for red, green and blue.
		RotateAmbLight();
		// GLES 2.0 is turned off on the Motorola Droid
		useGLES20 = !(Build.MODEL.equalsIgnoreCase("DROID")
				&& Build.MANUFACTURER.equalsIgnoreCase("MOTOROLA"));
	}

	/**
	 * Splits the 12-bit entry at curLightIdx into three 4-bit channels and divides each by 16, so
	 * every channel lies between 0 and 0.9375. For example, 2730 has 10 in each channel and gives
	 * 0.625.
	 */
	public static void SetAmbLight() {
		final float conv = 16.0f;
		// Clamps only the upper end and writes the clamped value back, so a stored index of 20
		// becomes 13, the last entry.
		curLightIdx = Math.min(curLightIdx, lightValues.length-1);
		int color = lightValues[curLightIdx];
		ambLight[0] = (float)(color>>8)/conv;
		ambLight[1] = (float)((color>>4)&0xf)/conv;
		ambLight[2] = (float)((color)&0xf)/conv;
	}

	/**
	 * Steps to the next brightness, wrapping from 13 back to 0, then refreshes ambLight.
	 */
	public static void RotateAmbLight() {
		++curLightIdx;
		if (curLightIdx >= lightValues.length)
			curLightIdx = 0;
		SetAmbLight();
	}
}
