/*
 * Holds one game with its phases, phase-name dictionary and participants, all filled by decode
 * from a single JSON object. decode reads scalar keys with defaults, then walks the optional
 * gamephaseList, gmphaseDictList and parterList arrays. It turns each array element into an
 * inner-class object appended to the matching list. getDictName looks up a phase code in the
 * dictionary list, and GamePhase formats its own times and task, so both rely on decode having run
 * first. decode returns this so it can be chained after construction.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameModel {
	public String gameid;
	public int gameangle;
	public String parterid;
	public int gamests;
	public boolean showupload;
	public String gamecrtor;
	public String gamename;
	public String imageurl;
	public String gmslogan;
	public boolean praisestatus;
	public int praisecount;
	public int totalnumpeo;
	public String gmprogress1;
	public int gmphase;
	public String startTime;
	public String endTime;
	public String pstask;
	public String totallose;
	public String psscore;
	public int totalupweg;
	public int partercount;
	public int talkcount;
	public int grpcomplete;
	public int mecomplete;
	public String initialweg;
	public String phgoalweg;
	public String latestweg;
	/**
	 * These lists are created empty with the object and only ever appended to, so decoding into
	 * the same instance twice doubles every list.
	 */
	public ArrayList<GmphaseDict> gmphaseDictList = new ArrayList<GmphaseDict>();
	public ArrayList<GamePhase> gamephaseList = new ArrayList<GamePhase>();
	public ArrayList<Parter> parterList = new ArrayList<Parter>();

	/**
	 * Scans the list linearly and returns the name of the first entry whose dictcode equals
	 * gmprog. An empty list or no match gives an empty string, never null.
	 */
	public String getDictName(int gmprog) {
		String tempDictname = "";
		if (gmphaseDictList.size() > 0) {
			for (GmphaseDict dict : gmphaseDictList) {
				if (gmprog == dict.dictcode) {
					tempDictname = dict.dictname;
					break;
				}
			}
		}
		return tempDictname;
	}

	public class GamePhase {
		public String psbegintime;
		public String psendtime;
		public String pstask;

		/**
		 * Takes characters 5-6 and 8-9 of each time, the MM and dd of a yyyy-MM-dd prefix, and
		 * joins them as MM.dd-MM.dd. Both times need at least ten characters, because decode
		 * stores an empty string for a missing key and substring would then throw.
		 */
		public String getPhaseTime() {
			return psbegintime.substring(5, 7) + "." + psbegintime.substring(8, 10) + "-" + psendtime.substring(5, 7) + "." + psendtime.substring(8, 10);
		}

		public String getPsTask() {
			// A one-character task gets three trailing spaces, so 5 gives 目标:减重5% followed by
			// three spaces, while 10 gives 目标:减重10% with none.
			return pstask.length() == 1 ? "目标:减重" + pstask + "%   " : "目标:减重" + pstask + "%";
		}
	}

	public class GmphaseDict {
		public int dictcode;
		public String dictname;
		public String dtypecode;
	}

	public class Parter {
		public String parterid;
		public String userid;
		public String userimageurl;
	}

	

	public GameModel decode(JSONObject jobj) {
		gameid = jobj.optString("gameid", "");
		gameangle = jobj.optInt("gameangle", 3);
		parterid = jobj.optString("parterid", "");
		gamests = jobj.optInt("gamests", 0);
		// Inverted flag: 1 or a missing key gives false, and any other number gives true.
		// praisestatus below follows the same rule.
		showupload = jobj.optInt("showupload", 1) == 1 ? false : true;
		gamecrtor = jobj.optString("gamecrtor", "");
		gamename = jobj.optString("gamename", "");
		imageurl = jobj.optString("imageurl", "");
		gmslogan = jobj.optString("gmslogan", "");
		praisestatus = jobj.optInt("praisestatus", 1) == 1 ? false : true;
		praisecount = jobj.optInt("praisecount", 0);
		totalnumpeo = jobj.optInt("totalnumpeo", 0);
		gmprogress1 = jobj.optString("gmprogress1", "");
		gmphase = jobj.optInt("gmphase", 0);
		// The top-level phase times are read from the psbegintime and psendtime keys into
		// startTime and endTime.
		startTime = jobj.optString("psbegintime", "");
		endTime = jobj.optString("psendtime", "");
		pstask = jobj.optString("pstask", "");
		totallose = jobj.optString("totallose", "");
		psscore = jobj.optString("psscore", "");
		totalupweg = jobj.optInt("totalupweg", 0);
		partercount = jobj.optInt("partercount", 0);
		talkcount = jobj.optInt("talkcount", 0);
		grpcomplete = jobj.optInt("grpcomplete", 0);
		mecomplete = jobj.optInt("mecomplete", 0);
		initialweg = jobj.optString("initialweg", "0.0");
		phgoalweg = jobj.optString("phgoalweg", "0");
		latestweg = jobj.optString("latestweg", "0.0");
		JSONArray tempArray = jobj.optJSONArray("gamephaseList");
		int i = 0, m = 0;
		JSONObject phaseObj = null;
		if (tempArray != null && tempArray.length() > 0) {
			for (i = 0; i < tempArray.length(); i++) {
				// Each element must be a JSON object, because optJSONObject returns null otherwise
				// and the next call on phaseObj would throw.
				phaseObj = tempArray.optJSONObject(i);
				GamePhase gmp = new GamePhase();
				gmp.psbegintime = phaseObj.optString("psbegintime", "");
				gmp.psendtime = phaseObj.optString("psendtime", "");
				gmp.pstask = phaseObj.optString("pstask", "");
				gamephaseList.add(gmp);
			}
		}

		tempArray = jobj.optJSONArray("gmphaseDictList");
		if (tempArray != null && tempArray.length() > 0) {
			JSONObject dictObj = null;
			for (m = 0; m < tempArray.length(); m++) {
				dictObj = tempArray.optJSONObject(m);
				GmphaseDict dict = new GmphaseDict();
				dict.dictcode = dictObj.optInt("dictcode", 0);
				dict.dictname = dictObj.optString("dictname", "");
				dict.dtypecode = dictObj.optString("dtypecode", "");
				gmphaseDictList.add(dict);
			}
		}

		tempArray = jobj.optJSONArray("parterList");
		if (tempArray != null && tempArray.length() > 0) {
			JSONObject parterObj = null;
			for (int p = 0; p < tempArray.length(); p++) {
				parterObj = tempArray.optJSONObject(p);
				Parter parter = new Parter();
				parter.parterid = parterObj.optString("parterid", "");
				parter.userid = parterObj.optString("userid", "");
				// Every participant needs a nested userinfo object, since the image URL is read
				// from it with no null check.
				parter.userimageurl = parterObj.optJSONObject("userinfo").optString("imageurl", "");
				parterList.add(parter);
			}
		}

		return this;
	}
}
