/*
 * Builds one fixed model entirely in code by filling the static mesh fields inherited from
 * Geometry with literal face, position and texture-coordinate data, then calling
 * Geometry.CreateMesh() to produce the Mesh. Data moves one way: from integer literals into local
 * arrays, from those arrays into the static fields, and from the fields into the base-class call.
 * The fields are shared state, so order matters and every one of them is assigned before that
 * final call. The class keeps no instance state of its own.
 */
package com.kb.Carrom3DFulla;

/**
 * Declared final and holding only a static method, so it is used as
 * PoolRegularCueHiresGeometry.CreateMesh() and cannot be subclassed.
 */
final class PoolRegularCueHiresGeometry extends Geometry
{
	/**
	 * Each call rebuilds every array from scratch and overwrites the shared static fields again
	 * before returning the Mesh built by the base class.
	 */
	public static Mesh CreateMesh()
	{
		// The face literal goes straight into the inherited static field with no local copy. The
		// order of the four field assignments does not matter, as long as all of them come before
		// the final call.
		meshFaces= new int[] {
		65536, 65538, 196608, 262147, 262149, 3, 393216, 393220, 458752, 327688, 
		262148, 524297, 262153, 393222, 589834, 393226, 786443, 589832, 851977, 851980, 
		655369, 983054, 524296, 917516, 524293, 1048591, 786446, 1114124, 1114128, 851980, 
		1245202, 917518, 1179664, 917519, 851987, 1114132, 851988, 655381, 851989, 1048598, 
		1114129, 1441815, 1114135, 1572884, 1048594, 1441808, 1310744, 1507353, 1310745, 1376282, 
		1310746, 1441819, 1507351, 1769500, 1507356, 1900569, 1441816, 1769494, 1638429, 1835038, 
		1638430, 1703967, 1638431, 2162720, 2162722, 2293792, 2162724, 2293797, 2162725, 2359329, 
		2424870, 2555939, 2293800, 2293792, 2687016, 2555945, 2752547, 2818080, 2752544, 2883624, 
		2752552, 2883624, 2949165, 2621481, 2949161, 3014702, 2687023, 2687015, 3145775, 2883629, 
		3145773, 3211313, 2949166, 3211310, 3276850, 3014707, 3014703, 3407923, 3473452, 3407916, 
		2752560, 2883637, 3145782, 3145780, 3604534, 3211319, 3211312, 3670071, 3276856, 3735601, 
		3801140, 3735604, 3473462, 3407930, 3539003, 3539001, 3932219, 3604540, 3604534, 3997756, 
		3670077, 4063287, 4128825, 4063289, 3801147, 3735615, 1179667, 1179712, 4259864, 1900568, 
		1900610, 4456515, 1900611, 1769499, 4390981, 1769541, 4390940, 4653126, 4390982, 4522053, 
		4587582, 4522046, 1835080, 4522056, 4128838, 4128841, 4063302, 1835080, 4718622, 4063291, 
		4718651, 1966154, 4718666, 3932234, 4849723, 4915230, 4980811, 3932234, 4980810, 4915231, 
		4915230, 5046303, 3997772, 3997756, 5111884, 4915276, 4128847, 5242938, 3997752, 3276881,
		5374008, 3276851, 1376339, 5505034, 1376282, 2031701, 5636122, 3473466, 3473495, 5767210 };
 
   // a bare v++ leaves that entry at 0
   int v=0;
    // 267 slots is 89 × 3, so read as triples the positions cover 89 entries. The statements below
    // advance v exactly 267 times, so v finishes equal to the array length.
    int[] _coords = new int[267];

// Each following line advances v by exactly one, whether it stores a value or only skips.
// Inserting or deleting a line shifts every later value to a new index, and a 268th step would
// throw ArrayIndexOutOfBoundsException.
v++;
// Index 0 was just skipped, so this first stored value lands at index 1.
_coords[v++]=-1085793264;
_coords[v++]=1055339328;
v++;
_coords[v++]=-1083762256;
_coords[v++]=963641344;
// Three skips in a row leave indexes 6, 7 and 8 at zero.
v++;
v++;
v++;
_coords[v++]=-1082081344;
_coords[v++]=-1083762272;
_coords[v++]=963641344;
_coords[v++]=-1082081344;
_coords[v++]=-1085793248;
_coords[v++]=1055339328;
_coords[v++]=-1061347752;
_coords[v++]=-1083762272;
_coords[v++]=963641344;
v++;
_coords[v++]=-1092157408;
_coords[v++]=1061694128;
v++;
v++;
v++;
_coords[v++]=-1061347752;
_coords[v++]=-1085793248;
_coords[v++]=1055339264;
_coords[v++]=-1082081344;
_coords[v++]=-1092157440;
_coords[v++]=1061694144;
v++;
_coords[v++]=963248128;
_coords[v++]=1063721280;
v++;
v++;
v++;
_coords[v++]=-1061347752;
_coords[v++]=-1092157440;
_coords[v++]=1061694112;
_coords[v++]=-1082081344;
_coords[v++]=963248128;
_coords[v++]=1063721280;
_coords[v++]=-1026555904;
_coords[v++]=-1079299968;
_coords[v++]=1061537728;
_coords[v++]=-1026555904;
_coords[v++]=-1077562448;
_coords[v++]=968359936;
_coords[v++]=-1026555904;
_coords[v++]=-1085956864;
_coords[v++]=1068186752;
_coords[v++]=-1061347752;
_coords[v++]=963248128;
_coords[v++]=1063721280;
_coords[v++]=-1018167296;
_coords[v++]=-1074429632;
_coords[v++]=1066259008;
_coords[v++]=-1018167296;
_coords[v++]=-1072839848;
_coords[v++]=973668352;
_coords[v++]=-1082081344;
_coords[v++]=1055339136;
_coords[v++]=1061690304;
v++;
_coords[v++]=1055339168;
_coords[v++]=1061690288;
_coords[v++]=-1026555904;
_coords[v++]=970194944;
_coords[v++]=1069920992;
_coords[v++]=-1061347752;
_coords[v++]=1055339200;
_coords[v++]=1061690272;
_coords[v++]=-1018167296;
_coords[v++]=-1081232592;
_coords[v++]=1073058512;
_coords[v++]=-1082081344;
_coords[v++]=1061694048;
_coords[v++]=1055326016;
v++;
_coords[v++]=1061694048;
_coords[v++]=1055326032;
_coords[v++]=-1026555904;
_coords[v++]=1061538592;
_coords[v++]=1068183488;
_coords[v++]=-1061347752;
_coords[v++]=1061694048;
_coords[v++]=1055326016;
_coords[v++]=-1018167296;
_coords[v++]=974585856;
_coords[v++]=1074643704;
_coords[v++]=-1082081344;
_coords[v++]=1063721216;
_coords[v++]=-1183842304;
v++;
_coords[v++]=1063721216;
_coords[v++]=-1183842304;
_coords[v++]=-1018167296;
_coords[v++]=-1081224448;
_coords[v++]=-1074429200;
_coords[v++]=-1018167296;
_coords[v++]=-1074424928;
_coords[v++]=-1081232144;
// This three-value group starts at index 102, which is 34 × 3, so it fills one whole triple. The
// same group recurs many times further down, and each copy is a separate entry at its own index.
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1026555904;
_coords[v++]=-1079296672;
_coords[v++]=-1085955968;
_coords[v++]=-1018167296;
_coords[v++]=-1072839848;
_coords[v++]=973668352;
_coords[v++]=-1026555904;
_coords[v++]=-1077562448;
_coords[v++]=968425472;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1061347752;
_coords[v++]=-1083762272;
_coords[v++]=963510272;
_coords[v++]=-1026555904;
_coords[v++]=-1085945472;
_coords[v++]=-1079299520;
_coords[v++]=-1061347752;
_coords[v++]=-1085789440;
_coords[v++]=-1092157568;
_coords[v++]=-1018167296;
_coords[v++]=-1173422080;
_coords[v++]=-1072839624;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1026555904;
_coords[v++]=-1178206208;
_coords[v++]=-1077562016;
_coords[v++]=-1061347752;
_coords[v++]=-1092144192;
_coords[v++]=-1085793344;
_coords[v++]=-1082081344;
_coords[v++]=-1085789408;
_coords[v++]=-1092157568;
_coords[v++]=-1082081344;
_coords[v++]=-1083762272;
_coords[v++]=963575808;
_coords[v++]=-1061347752;
_coords[v++]=-1183580160;
_coords[v++]=-1083762304;
_coords[v++]=-1082081344;
_coords[v++]=-1092144128;
_coords[v++]=-1085793344;
v++;
_coords[v++]=-1085789424;
_coords[v++]=-1092157584;
v++;
_coords[v++]=-1083762256;
_coords[v++]=963575808;
_coords[v++]=-1026555904;
_coords[v++]=1061527232;
_coords[v++]=-1079296256;
_coords[v++]=-1018167296;
_coords[v++]=1066251312;
_coords[v++]=-1074424496;
_coords[v++]=-1061347752;
_coords[v++]=1055325888;
_coords[v++]=-1085789504;
_coords[v++]=-1082081344;
_coords[v++]=-1183580160;
_coords[v++]=-1083762336;
v++;
_coords[v++]=-1092144160;
_coords[v++]=-1085793342;
_coords[v++]=-1026555904;
_coords[v++]=1068183904;
_coords[v++]=-1085944640;
_coords[v++]=-1018167296;
_coords[v++]=1073054240;
_coords[v++]=-1081224000;
_coords[v++]=-1061347752;
_coords[v++]=1061690208;
_coords[v++]=-1092144256;
_coords[v++]=-1082081344;
_coords[v++]=1055325888;
_coords[v++]=-1085789504;
v++;
_coords[v++]=-1183547392;
_coords[v++]=-1083762336;
_coords[v++]=-1026555904;
_coords[v++]=1069921408;
_coords[v++]=-1176436736;
_coords[v++]=-1018167296;
_coords[v++]=1074643920;
_coords[v++]=-1172504576;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1018167296;
_coords[v++]=1066259456;
_coords[v++]=1073053808;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1026555904;
_coords[v++]=1068187184;
_coords[v++]=1061526368;
_coords[v++]=-1018167296;
_coords[v++]=1073058944;
_coords[v++]=1066250864;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1061347752;
_coords[v++]=1063721216;
_coords[v++]=-1183842304;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
_coords[v++]=-1082081344;
_coords[v++]=1061690208;
_coords[v++]=-1092144320;
v++;
_coords[v++]=1061690208;
_coords[v++]=-1092144304;
v++;
_coords[v++]=1055325888;
_coords[v++]=-1085789512;
// Nine skips in a row keep indexes 231 to 239 at zero.
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
// These eighteen skips zero indexes 243 through 260, which is exactly six whole triples.
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
v++;
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;
// These are the last stores, at indexes 264 to 266. After them v is 267 and every slot has been
// visited.
_coords[v++]=-1018114866;
_coords[v++]=930062523;
_coords[v++]=-1205862400;





    // The array reference itself is stored in the field rather than a copy. Any later write to
    // _coords would therefore show through the field, but none follows.
    meshVertices = _coords;
    // No normal data is given. Assigning null replaces whatever value an earlier geometry left in
    // this shared static field.
    meshNormals = null;


    // The reset is required because v still holds 267 from the position data. Reusing that value
    // would make the first texture write throw.
    v=0;
    // 178 slots is 89 × 2, matching the 89 position triples when the values are read as pairs. The
    // statements below advance v exactly 178 times.
    int[] _uvs = new int[178];

// Unlike the position data, index 0 here is written rather than skipped.
_uvs[v++]=1065252193;
_uvs[v++]=1034594987;
_uvs[v++]=1065252193;
v++;
_uvs[v++]=1065353216;
_uvs[v++]=1034594987;
_uvs[v++]=1065092555;
v++;
_uvs[v++]=1065092555;
_uvs[v++]=1034594987;
_uvs[v++]=1064604317;
v++;
_uvs[v++]=1065252193;
_uvs[v++]=1042983595;
_uvs[v++]=1065353216;
_uvs[v++]=1042983595;
_uvs[v++]=1064604317;
_uvs[v++]=1034594987;
_uvs[v++]=1065092555;
_uvs[v++]=1042983595;
_uvs[v++]=1065252193;
_uvs[v++]=1048576000;
_uvs[v++]=1065353216;
_uvs[v++]=1048576000;
_uvs[v++]=1064604317;
_uvs[v++]=1042983595;
_uvs[v++]=1065092555;
_uvs[v++]=1048576000;
_uvs[v++]=1057917697;
_uvs[v++]=1034594987;
_uvs[v++]=1057917697;
v++;
_uvs[v++]=1057917697;
_uvs[v++]=1042983595;
_uvs[v++]=1064604317;
_uvs[v++]=1048576000;
_uvs[v++]=1014128704;
_uvs[v++]=1034594987;
_uvs[v++]=1014128704;
v++;
_uvs[v++]=1065092555;
_uvs[v++]=1051372203;
_uvs[v++]=1065252193;
_uvs[v++]=1051372203;
_uvs[v++]=1057917697;
_uvs[v++]=1048576000;
_uvs[v++]=1064604317;
_uvs[v++]=1051372203;
_uvs[v++]=1014128704;
_uvs[v++]=1042983595;
_uvs[v++]=1065092555;
_uvs[v++]=1054168406;
_uvs[v++]=1065252193;
_uvs[v++]=1054168406;
_uvs[v++]=1057917697;
_uvs[v++]=1051372203;
_uvs[v++]=1064604317;
_uvs[v++]=1054168406;
_uvs[v++]=1014128704;
_uvs[v++]=1048576000;
_uvs[v++]=1065092555;
_uvs[v++]=1056964608;
_uvs[v++]=1065252193;
_uvs[v++]=1056964608;
_uvs[v++]=1014128704;
_uvs[v++]=1062557012;
_uvs[v++]=1014128704;
_uvs[v++]=1063955113;
v++;
_uvs[v++]=1062557012;
_uvs[v++]=1057917697;
_uvs[v++]=1063955113;
_uvs[v++]=1014128704;
_uvs[v++]=1065353214;
_uvs[v++]=1057917697;
_uvs[v++]=1065353214;
v++;
_uvs[v++]=1063955113;
_uvs[v++]=1064604317;
_uvs[v++]=1065353214;
_uvs[v++]=1057917697;
_uvs[v++]=1062557012;
_uvs[v++]=1064604317;
_uvs[v++]=1063955113;
_uvs[v++]=1014128704;
_uvs[v++]=1061158911;
v++;
_uvs[v++]=1061158911;
_uvs[v++]=1057917697;
_uvs[v++]=1061158911;
_uvs[v++]=1064604317;
_uvs[v++]=1062557012;
_uvs[v++]=1065092555;
_uvs[v++]=1063955113;
_uvs[v++]=1065092555;
_uvs[v++]=1065353214;
_uvs[v++]=1064604317;
_uvs[v++]=1061158911;
_uvs[v++]=1065092555;
_uvs[v++]=1062557012;
_uvs[v++]=1065252193;
_uvs[v++]=1063955113;
_uvs[v++]=1065252193;
_uvs[v++]=1065353214;
_uvs[v++]=1057917697;
_uvs[v++]=1059760810;
_uvs[v++]=1014128704;
_uvs[v++]=1059760810;
_uvs[v++]=1064604317;
_uvs[v++]=1059760810;
_uvs[v++]=1065092555;
_uvs[v++]=1061158911;
_uvs[v++]=1065252193;
_uvs[v++]=1062557012;
_uvs[v++]=1057917697;
_uvs[v++]=1058362709;
_uvs[v++]=1014128704;
_uvs[v++]=1058362709;
_uvs[v++]=1064604317;
_uvs[v++]=1058362709;
_uvs[v++]=1065092555;
_uvs[v++]=1059760810;
_uvs[v++]=1065252193;
_uvs[v++]=1061158911;
_uvs[v++]=1057917697;
_uvs[v++]=1056964608;
_uvs[v++]=1014128704;
_uvs[v++]=1056964608;
// Three skips keep indexes 128 to 130 at zero.
v++;
v++;
v++;
_uvs[v++]=1034594987;
v++;
_uvs[v++]=1042983595;
_uvs[v++]=1014128704;
_uvs[v++]=1051372203;
v++;
_uvs[v++]=1048576000;
_uvs[v++]=1057917697;
_uvs[v++]=1054168406;
_uvs[v++]=1014128704;
_uvs[v++]=1054168406;
v++;
_uvs[v++]=1051372203;
_uvs[v++]=1064604317;
_uvs[v++]=1056964608;
v++;
_uvs[v++]=1054168406;
_uvs[v++]=1065092555;
_uvs[v++]=1058362709;
_uvs[v++]=1065252193;
_uvs[v++]=1058362709;
_uvs[v++]=1065252193;
_uvs[v++]=1059760810;
_uvs[v++]=1065353216;
_uvs[v++]=1058362709;
_uvs[v++]=1065353216;
_uvs[v++]=1061158911;
_uvs[v++]=1065353216;
_uvs[v++]=1059760810;
v++;
_uvs[v++]=1056964608;
_uvs[v++]=1065353216;
_uvs[v++]=1062557012;
_uvs[v++]=1065353216;
_uvs[v++]=1063955113;
_uvs[v++]=1065353216;
_uvs[v++]=1065353214;
_uvs[v++]=1065353216;
_uvs[v++]=1051372203;
_uvs[v++]=1065353216;
_uvs[v++]=1054168406;
_uvs[v++]=1065353216;
_uvs[v++]=1056964608;
v++;
_uvs[v++]=1058362709;
v++;
// This final store is at index 177, which leaves v at 178, the array length.
_uvs[v++]=1059760810;


    // This is the last of the four static fields to be set, and all of them must be in place
    // before the base call below.
    meshTexCoords = _uvs;



		// The base method takes no arguments, so the data built above reaches it only through the
		// static fields. Calling it before those assignments would hand it whatever values the
		// fields already held.
		return Geometry.CreateMesh();
	}
}
