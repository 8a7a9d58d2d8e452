/*
 * Answers per-game configuration questions from a game id string: yes/no feature checks, ids and
 * keys for outside services, a default channel string for getFuid, and an ad conversion report.
 * Every lookup is an if-else chain of String.equals tests in which the first matching branch
 * decides the result. Nothing is stored between calls, so the methods can be called in any order
 * and from any thread. Unknown ids give false, an empty string or null, depending on the return
 * type. Every method that compares gameID throws NullPointerException when it is null.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

/**
 * Has no fields and needs no instance. Every method is static and depends only on its arguments,
 * so callers use GameInfo.method(id) directly. The same id strings recur across the tables, so
 * adding a new game id usually means touching several of the methods below.
 */
public class GameInfo {
	/**
	 * Returns true only for ids in a fixed set of eighteen strings. Every id that makes
	 * getRatingKo true is also in this set. The five extra ids here are "10000000", "650314",
	 * "650315", "650316" and "650317", so a change to one table usually needs the matching change
	 * in the other.
	 */
	public static boolean getIsTerms(String gameID) {
		// The comparison is exact and case-sensitive, with no trimming: "651014" matches, but "
		// 651014" or "0651014" falls through to false.
		if (gameID.equals("651014")) {
			return true;
		} else if (gameID.equals("651015")) {
			return true;
		} else if (gameID.equals("651016")) {
			return true;
		} else if (gameID.equals("651018")) {
			return true;
		} else if (gameID.equals("651019")) {
			return true;
		} else if (gameID.equals("653914")) {
			return true;
		} else if (gameID.equals("651020")) {
			return true;
		} else if (gameID.equals("10000000")) {
			// "10000000" appears in many tables in this class, including isGooglePay,
			// getNotifyText, getTalkingDataID, getMetaps, getGoogleConversion, getWXId and
			// isOldGame. It is the one id in this method with eight digits.
			return true;
		} else if (gameID.equals("650314")) {
			return true;
		} else if (gameID.equals("650315")) {
			return true;
		} else if (gameID.equals("654214")) {
			return true;
		} else if (gameID.equals("650316")) {
			return true;
		} else if (gameID.equals("650317")) {
			return true;
		} else if (gameID.equals("653414")) {
			return true;
		} else if (gameID.equals("653416")) {
			return true;
		} else if (gameID.equals("653419")) {
			return true;
		} else if (gameID.equals("653417")) {
			return true;
		} else if (gameID.equals("653418")) {
			return true;
		} else {
			// Any id not listed above ends here, including the empty string, so an unknown game
			// behaves as if the check were off.
			return false;
		}
	}

	/**
	 * Returns true for a long fixed list of ids and false for everything else. Its only overlap
	 * with getIsTerms is "10000000" and "651016". Every other id in getIsTerms, such as "651014",
	 * gives false here.
	 */
	public static boolean isGooglePay(String gameID) {
		// Branch order does not change the result, because every matching branch returns the same
		// true. New ids can go anywhere in the chain.
		if (gameID.equals("10000000")) {
			return true;
		} else if (gameID.equals("143514")) {
			return true;
		} else if (gameID.equals("14051")) {
			return true;
		} else if (gameID.equals("130014")) {
			return true;
		} else if (gameID.equals("130017")) {
			return true;
		} else if (gameID.equals("130018")) {
			return true;
		} else if (gameID.equals("33001")) {
			return true;
		} else if (gameID.equals("141714")) {
			return true;
		} else if (gameID.equals("2405")) {
			return true;
		} else if (gameID.equals("1443")) {
			return true;
		} else if (gameID.equals("1438")) {
			return true;
		} else if (gameID.equals("150014")) {
			return true;
		} else if (gameID.equals("150214")) {
			return true;
		} else if (gameID.equals("150015")) {
			return true;
		} else if (gameID.equals("150414")) {
			return true;
		} else if (gameID.equals("150514")) {
			return true;
		} else if (gameID.equals("150714")) {
			return true;
		} else if (gameID.equals("150614")) {
			return true;
		} else if (gameID.equals("150314")) {
			return true;
		} else if (gameID.equals("150615")) {
			return true;
		} else if (gameID.equals("15014")) {
			return true;
		} else if (gameID.equals("151014")) {
			return true;
		} else if (gameID.equals("151114")) {
			return true;
		} else if (gameID.equals("640514")) {
			return true;
		} else if (gameID.equals("150415")) {
			return true;
		} else if (gameID.equals("251014")) {
			return true;
		} else if (gameID.equals("150516")) {
			return true;
		} else if (gameID.equals("150516")) {
			return true;
		} else if (gameID.equals("451014")) {
			return true;
		} else if (gameID.equals("151614")) {
			return true;
		} else if (gameID.equals("151714")) {
			return true;
		} else if (gameID.equals("151814")) {
			return true;
		} else if (gameID.equals("251015")) {
			return true;
		} else if (gameID.equals("151615")) {
			return true;
		} else if (gameID.equals("152014")) {
			return true;
		} else if (gameID.equals("151616")) {
			return true;
		} else if (gameID.equals("251016")) {
			return true;
		} else if (gameID.equals("152114")) {
			return true;
		} else if (gameID.equals("251018")) {
			return true;
		} else if (gameID.equals("151914")) {
			return true;
		} else if (gameID.equals("152214")) {
			return true;
		} else if (gameID.equals("152314")) {
			return true;
		} else if (gameID.equals("152414")) {
			return true;
		} else if (gameID.equals("152714")) {
			return true;
		} else if (gameID.equals("152716")) {
			return true;
		} else if (gameID.equals("152814")) {
			return true;
		} else if (gameID.equals("153014")) {
			return true;
		} else if (gameID.equals("153114")) {
			return true;
		} else if (gameID.equals("252814")) {
			return true;
		} else if (gameID.equals("152914")) {
			return true;
		} else if (gameID.equals("151018")) {
			return true;
		} else if (gameID.equals("153314")) {
			return true;
		} else if (gameID.equals("152016")) {
			return true;
		} else if (gameID.equals("651016")) {
			return true;
		} else if (gameID.equals("153414")) {
			return true;
		} else if (gameID.equals("153515")) {
			return true;
		} else if (gameID.equals("252514")) {
			return true;
		} else if (gameID.equals("150517")) {
			return true;
		} else if (gameID.equals("150316")) {
			return true;
		} else if (gameID.equals("150019")) {
			return true;
		} else {
			// An empty or unknown id reaches this else and returns false. A null id never gets
			// here, because the first equals call throws on it.
			return false;
		}
	}

	/**
	 * True for exactly one id. A single equals test would give the same result as this if-else.
	 */
	public static boolean getIsClose(String gameID) {
		// "1000001" has seven digits and is a different string from the eight-digit "10000000"
		// used elsewhere, so the two ids never match each other. "1000001" also makes getNoLoginID
		// true.
		if (gameID.equals("1000001")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A stricter subset of getIsTerms: thirteen ids, all of which getIsTerms also accepts. For
	 * example, "654214" is true in both methods, while "650314" is true in getIsTerms but false
	 * here.
	 */
	public static boolean getRatingKo(String gameid) {
		if (gameid.equals("651014")) {
			return true;
		} else if (gameid.equals("651015")) {
			return true;
		} else if (gameid.equals("651016")) {
			return true;
		} else if (gameid.equals("651018")) {
			return true;
		} else if (gameid.equals("651019")) {
			return true;
		} else if (gameid.equals("653914")) {
			return true;
		} else if (gameid.equals("651020")) {
			return true;
		} else if (gameid.equals("654214")) {
			return true;
		} else if (gameid.equals("653414")) {
			return true;
		} else if (gameid.equals("653416")) {
			return true;
		} else if (gameid.equals("653419")) {
			return true;
		} else if (gameid.equals("653417")) {
			return true;
		} else if (gameid.equals("653418")) {
			return true;
		} else {
			// Falls to false for any id not listed, so a new id added only to getIsTerms reads
			// false here until it is added to this chain too.
			return false;
		}

	}

	/**
	 * Returns true for a fixed set of ids and false otherwise. The set includes the run "153414"
	 * to "153419" and the five ids "653414" and "653416" to "653419", which also appear together
	 * in other tables.
	 */
	public static boolean getNotifyText(String gameid) {
		// The four ids "154314" to "154317" here also share a single getTalkingDataID value. All
		// except "154315" have a getParty pair and a getTyrant value.
		if (gameid.equals("154314")) {
			return true;
		} else if (gameid.equals("154315")) {
			return true;
		} else if (gameid.equals("154316")) {
			return true;
		} else if (gameid.equals("154317")) {
			return true;
		} else if (gameid.equals("653414")) {
			return true;
		} else if (gameid.equals("653417")) {
			return true;
		} else if (gameid.equals("653416")) {
			return true;
		} else if (gameid.equals("653418")) {
			return true;
		} else if (gameid.equals("653419")) {
			return true;
		} else if (gameid.equals("553414")) {
			return true;
		} else if (gameid.equals("153414")) {
			return true;
		} else if (gameid.equals("153415")) {
			return true;
		} else if (gameid.equals("153416")) {
			return true;
		} else if (gameid.equals("153417")) {
			return true;
		} else if (gameid.equals("153418")) {
			return true;
		} else if (gameid.equals("153419")) {
			return true;
		} else if (gameid.equals("10000000")) {
			return true;
		} else if (gameid.equals("154514")) {
			return true;
		} else if (gameid.equals("154515")) {
			return true;
		} else if (gameid.equals("155114")) {
			return true;
		} else if (gameid.equals("155115")) {
			return true;
		} else if (gameid.equals("155414")) {
			return true;
		} else if (gameid.equals("155415")) {
			return true;
		} else if (gameid.equals("153514")) {
			return true;
		} else if (gameid.equals("153515")) {
			return true;
		} else if (gameid.equals("155514")) {
			return true;
		} else if (gameid.equals("155515")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for five ids. Two of them, "351514" and "151514", also share a getParty pair, a getWXId
	 * value and the getFuid default "ygys_android". "1000001" is also the single id that makes
	 * getIsClose true.
	 */
	public static boolean getNoLoginID(String gameid) {
		// The chain only returns; no branch falls through to the next, so each id is tested at
		// most once per call.
		if (gameid.equals("351514")) {
			return true;
		} else if (gameid.equals("151514")) {
			return true;
		} else if (gameid.equals("1000001")) {
			return true;
		} else if (gameid.equals("152314")) {
			return true;
		} else if (gameid.equals("152315")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ignores gameID and always returns true. Because gameID is never dereferenced, even a null id
	 * returns true instead of throwing.
	 */
	public static boolean guestOpen(String gameID) {
		return true;
	}

	/**
	 * Maps an id to a tracking id string and returns "" for anything unlisted. Callers must treat
	 * the empty string as "no tracking id". Several ids share a value: "251016" and "251018" both
	 * give the _2 string.
	 */
	public static String getGaTrackingId(String gameID) {
		if (gameID.equals("151616")) {
			return "YOUR_GA_TRACKING_ID_1";
		} else if (gameID.equals("251016")) {
			return "YOUR_GA_TRACKING_ID_2";
		} else if (gameID.equals("251018")) {
			return "YOUR_GA_TRACKING_ID_2";
		} else if (gameID.equals("153014")) {
			return "YOUR_GA_TRACKING_ID_3";
		} else if (gameID.equals("651014")) {
			return "YOUR_GA_TRACKING_ID_4";
		} else if (gameID.equals("651015")) {
			return "YOUR_GA_TRACKING_ID_5";
		} else if (gameID.equals("651018")) {
			return "YOUR_GA_TRACKING_ID_6";
		} else if (gameID.equals("651019")) {
			return "YOUR_GA_TRACKING_ID_6";
		} else if (gameID.equals("651020")) {
			return "YOUR_GA_TRACKING_ID_6";
		}
		// Reached only when no branch returned, for example for "10000000", which this method does
		// not list.
		return "";

	}

	/**
	 * Returns a new two-element array whose slot 0 holds the APP_ID-named string and slot 1 the
	 * APP_KEY-named string, or null when the id is unlisted. Every matching branch writes both
	 * slots, so a non-null result never holds a null element. Callers must null-check the array
	 * itself.
	 */
	public static String[] getParty(String gameID) {
		// Allocated before the lookup and dropped in the else branch. Each call builds its own
		// array, so a caller that edits the result does not change later results.
		String[] party = new String[2];
		if (gameID.equals("15014")) {
			party[0] = "YOUR_PARTY_APP_ID_1";
			party[1] = "YOUR_PARTY_APP_KEY_1";
		} else if (gameID.equals("150141")) {
			party[0] = "YOUR_PARTY_APP_ID_1";
			party[1] = "YOUR_PARTY_APP_KEY_1";
		} else if (gameID.equals("151614")) {
			party[0] = "YOUR_PARTY_APP_ID_2";
			party[1] = "YOUR_PARTY_APP_KEY_2";
		} else if (gameID.equals("151814")) {
			party[0] = "YOUR_PARTY_APP_ID_3";
			party[1] = "YOUR_PARTY_APP_KEY_3";
		} else if (gameID.equals("151714") || gameID.equals("151715")) {
			party[0] = "YOUR_PARTY_APP_ID_4";
			party[1] = "YOUR_PARTY_APP_KEY_4";
		} else if (gameID.equals("151615")) {
			party[0] = "YOUR_PARTY_APP_ID_2";
			party[1] = "YOUR_PARTY_APP_KEY_2";
		} else if (gameID.equals("151616")) {
			party[0] = "YOUR_PARTY_APP_ID_5";
			party[1] = "YOUR_PARTY_APP_KEY_5";
		} else if (gameID.equals("152014") || gameID.equals("152015")) {
			party[0] = "YOUR_PARTY_APP_ID_6";
			party[1] = "YOUR_PARTY_APP_KEY_6";
		} else if (gameID.equals("351514")) {
			party[0] = "YOUR_PARTY_APP_ID_7";
			party[1] = "YOUR_PARTY_APP_KEY_7";
		} else if (gameID.equals("151514")) {
			party[0] = "YOUR_PARTY_APP_ID_7";
			party[1] = "YOUR_PARTY_APP_KEY_7";
		} else if (gameID.equals("151914")) {
			party[0] = "YOUR_PARTY_APP_ID_8";
			party[1] = "YOUR_PARTY_APP_KEY_8";
		} else if (gameID.equals("152214") || gameID.equals("152215")) {
			party[0] = "YOUR_PARTY_APP_ID_9";
			party[1] = "YOUR_PARTY_APP_KEY_9";
		} else if (gameID.equals("152314") || gameID.equals("152315")) {
			party[0] = "YOUR_PARTY_APP_ID_10";
			party[1] = "YOUR_PARTY_APP_KEY_10";
		} else if (gameID.equals("152414") || gameID.equals("152415")) {
			party[0] = "YOUR_PARTY_APP_ID_11";
			party[1] = "YOUR_PARTY_APP_KEY_11";
		} else if (gameID.equals("152714") || gameID.equals("152715")) {
			party[0] = "YOUR_PARTY_APP_ID_12";
			party[1] = "YOUR_PARTY_APP_KEY_12";
		} else if (gameID.equals("152716") || gameID.equals("152717")) {
			party[0] = "YOUR_PARTY_APP_ID_13";
			party[1] = "YOUR_PARTY_APP_KEY_13";
		} else if (gameID.equals("153114")) {
			party[0] = "YOUR_PARTY_APP_ID_14";
			party[1] = "YOUR_PARTY_APP_KEY_14";
		} else if (gameID.equals("152914")) {
			party[0] = "YOUR_PARTY_APP_ID_15";
			party[1] = "YOUR_PARTY_APP_KEY_15";
		} else if (gameID.equals("153314")) {
			party[0] = "YOUR_PARTY_APP_ID_16";
			party[1] = "YOUR_PARTY_APP_KEY_16";
		} else if (gameID.equals("152016")) {
			party[0] = "YOUR_PARTY_APP_ID_17";
			party[1] = "YOUR_PARTY_APP_KEY_17";
		} else if (gameID.equals("153414")) {
			party[0] = "YOUR_PARTY_APP_ID_18";
			party[1] = "YOUR_PARTY_APP_KEY_18";
		} else if (gameID.equals("153416")) {
			party[0] = "YOUR_PARTY_APP_ID_19";
			party[1] = "YOUR_PARTY_APP_KEY_19";
		} else if (gameID.equals("143515")) {
			party[0] = "YOUR_PARTY_APP_ID_20";
			party[1] = "YOUR_PARTY_APP_KEY_20";
		} else if (gameID.equals("153514")) {
			party[0] = "YOUR_PARTY_APP_ID_21";
			party[1] = "YOUR_PARTY_APP_KEY_21";
		} else if (gameID.equals("153614")) {
			party[0] = "YOUR_PARTY_APP_ID_22";
			party[1] = "YOUR_PARTY_APP_KEY_22";
		} else if (gameID.equals("651014")) {
			party[0] = "YOUR_PARTY_APP_ID_23";
			party[1] = "YOUR_PARTY_APP_KEY_23";
		} else if (gameID.equals("651015")) {
			party[0] = "YOUR_PARTY_APP_ID_24";
			party[1] = "YOUR_PARTY_APP_KEY_24";
		} else if (gameID.equals("153714")) {
			party[0] = "YOUR_PARTY_APP_ID_25";
			party[1] = "YOUR_PARTY_APP_KEY_25";
		} else if (gameID.equals("153116")) {
			party[0] = "YOUR_PARTY_APP_ID_26";
			party[1] = "YOUR_PARTY_APP_KEY_26";
		} else if (gameID.equals("653914")) {
			party[0] = "YOUR_PARTY_APP_ID_27";
			party[1] = "YOUR_PARTY_APP_KEY_27";
		} else if (gameID.equals("154014")) {
			party[0] = "YOUR_PARTY_APP_ID_28";
			party[1] = "YOUR_PARTY_APP_KEY_28";
		} else if (gameID.equals("654214")) {
			party[0] = "YOUR_PARTY_APP_ID_29";
			party[1] = "YOUR_PARTY_APP_KEY_29";
		} else if (gameID.equals("154114")) {
			party[0] = "YOUR_PARTY_APP_ID_30";
			party[1] = "YOUR_PARTY_APP_KEY_30";
		} else if (gameID.equals("154214")) {
			party[0] = "YOUR_PARTY_APP_ID_31";
			party[1] = "YOUR_PARTY_APP_KEY_31";
		} else if (gameID.equals("154314")) {
			party[0] = "YOUR_PARTY_APP_ID_32";
			party[1] = "YOUR_PARTY_APP_KEY_32";
		} else if (gameID.equals("151617")) {
			party[0] = "YOUR_PARTY_APP_ID_33";
			party[1] = "YOUR_PARTY_APP_KEY_33";
		} else if (gameID.equals("154414")) {
			party[0] = "YOUR_PARTY_APP_ID_34";
			party[1] = "YOUR_PARTY_APP_KEY_34";
		} else if (gameID.equals("153417")) {
			party[0] = "YOUR_PARTY_APP_ID_35";
			party[1] = "YOUR_PARTY_APP_KEY_35";
		} else if (gameID.equals("154514")) {
			party[0] = "YOUR_PARTY_APP_ID_36";
			party[1] = "YOUR_PARTY_APP_KEY_36";
		} else if (gameID.equals("154614")) {
			party[0] = "YOUR_PARTY_APP_ID_37";
			party[1] = "YOUR_PARTY_APP_KEY_37";
		} else if (gameID.equals("154216")) {
			party[0] = "YOUR_PARTY_APP_ID_38";
			party[1] = "YOUR_PARTY_APP_KEY_38";
		} else if (gameID.equals("154116")) {
			party[0] = "YOUR_PARTY_APP_ID_39";
			party[1] = "YOUR_PARTY_APP_KEY_39";
		} else if (gameID.equals("154814")) {
			party[0] = "YOUR_PARTY_APP_ID_40";
			party[1] = "YOUR_PARTY_APP_KEY_40";
		} else if (gameID.equals("153516")) {
			party[0] = "YOUR_PARTY_APP_ID_41";
			party[1] = "YOUR_PARTY_APP_KEY_41";
		} else if (gameID.equals("153418")) {
			party[0] = "YOUR_PARTY_APP_ID_42";
			party[1] = "YOUR_PARTY_APP_KEY_42";
		} else if (gameID.equals("154914")) {
			party[0] = "YOUR_PARTY_APP_ID_43";
			party[1] = "YOUR_PARTY_APP_KEY_43";
		} else if (gameID.equals("155014")) {
			party[0] = "YOUR_PARTY_APP_ID_44";
			party[1] = "YOUR_PARTY_APP_KEY_44";
		} else if (gameID.equals("154316")) {
			party[0] = "YOUR_PARTY_APP_ID_45";
			party[1] = "YOUR_PARTY_APP_KEY_45";
		} else if (gameID.equals("653414")) {
			party[0] = "YOUR_PARTY_APP_ID_46";
			party[1] = "YOUR_PARTY_APP_KEY_46";
		} else if (gameID.equals("154416")) {
			party[0] = "YOUR_PARTY_APP_ID_47";
			party[1] = "YOUR_PARTY_APP_KEY_47";
		} else if (gameID.equals("653416") || gameID.equals("653419")) {
			party[0] = "YOUR_PARTY_APP_ID_48";
			party[1] = "YOUR_PARTY_APP_KEY_48";
		} else if (gameID.equals("653417") || gameID.equals("653418")) {
			party[0] = "YOUR_PARTY_APP_ID_49";
			party[1] = "YOUR_PARTY_APP_KEY_49";
		} else if (gameID.equals("553414")) {
			party[0] = "YOUR_PARTY_APP_ID_50";
			party[1] = "YOUR_PARTY_APP_KEY_50";
		} else if (gameID.equals("154916")) {
			party[0] = "YOUR_PARTY_APP_ID_51";
			party[1] = "YOUR_PARTY_APP_KEY_51";
		} else if (gameID.equals("155114")) {
			party[0] = "YOUR_PARTY_APP_ID_52";
			party[1] = "YOUR_PARTY_APP_KEY_52";
		} else if (gameID.equals("154317")) {
			party[0] = "YOUR_PARTY_APP_ID_53";
			party[1] = "YOUR_PARTY_APP_KEY_53";
		} else if (gameID.equals("155514")) {
			party[0] = "YOUR_PARTY_APP_ID_54";
			party[1] = "YOUR_PARTY_APP_KEY_54";
		} else if (gameID.equals("155414")) {
			party[0] = "YOUR_PARTY_APP_ID_55";
			party[1] = "YOUR_PARTY_APP_KEY_55";
		} else {
			// Setting party to null, not leaving it empty, is how callers can tell "no entry"
			// apart from a found pair. For example, getParty("10000000") returns null.
			party = null;
		}
		return party;
	}

	/**
	 * Maps an id to a single string and returns "" when nothing matches. The result is kept in a
	 * local that starts as "" and is returned once at the end, so an unmatched id needs no else
	 * branch. Many ids share one value; for example, "130014", "130016", "1430", "130017" and
	 * "130018" all give the _2 string.
	 */
	public static String getTalkingDataID(String gameID) {

		// This initial "" is the unmatched result; no branch resets it to anything else.
		String did = "";
		if (gameID.equals("1443")) {
			did = "YOUR_TALKINGDATA_APP_ID_1";

		} else if (gameID.equals("130014")) {
			did = "YOUR_TALKINGDATA_APP_ID_2";

		} else if (gameID.equals("130016")) {
			did = "YOUR_TALKINGDATA_APP_ID_2";

		} else if (gameID.equals("1430")) {
			did = "YOUR_TALKINGDATA_APP_ID_2";

		} else if (gameID.equals("141714")) {
			did = "YOUR_TALKINGDATA_APP_ID_3";

		} else if (gameID.equals("141715")) {
			did = "YOUR_TALKINGDATA_APP_ID_3";

		} else if (gameID.equals("143514")) {
			did = "YOUR_TALKINGDATA_APP_ID_4";

		} else if (gameID.equals("143515")) {
			did = "YOUR_TALKINGDATA_APP_ID_4";

		} else if (gameID.equals("150014")) {
			did = "YOUR_TALKINGDATA_APP_ID_5";

		} else if (gameID.equals("150017")) {
			did = "YOUR_TALKINGDATA_APP_ID_5";

		} else if (gameID.equals("150015")) {
			did = "YOUR_TALKINGDATA_APP_ID_5";

		} else if (gameID.equals("130017")) {
			did = "YOUR_TALKINGDATA_APP_ID_2";

		} else if (gameID.equals("130018")) {
			did = "YOUR_TALKINGDATA_APP_ID_2";

		} else if (gameID.equals("150414")) {
			did = "YOUR_TALKINGDATA_APP_ID_6";

		} else if (gameID.equals("150415")) {
			did = "YOUR_TALKINGDATA_APP_ID_6";

		} else if (gameID.equals("150514")) {
			did = "YOUR_TALKINGDATA_APP_ID_7";

		} else if (gameID.equals("150515")) {
			did = "YOUR_TALKINGDATA_APP_ID_7";

		} else if (gameID.equals("150516")) {
			did = "YOUR_TALKINGDATA_APP_ID_7";

		} else if (gameID.equals("150614")) {
			did = "YOUR_TALKINGDATA_APP_ID_8";

		} else if (gameID.equals("150615")) {
			did = "YOUR_TALKINGDATA_APP_ID_8";

		} else if (gameID.equals("150314")) {
			did = "YOUR_TALKINGDATA_APP_ID_9";

		} else if (gameID.equals("150316")) {
			did = "YOUR_TALKINGDATA_APP_ID_9";

		} else if (gameID.equals("10000000")) {
			did = "YOUR_TALKINGDATA_APP_ID_6";

		} else if (gameID.equals("151114")) {
			did = "YOUR_TALKINGDATA_APP_ID_10";

		} else if (gameID.equals("15014")) {
			did = "YOUR_TALKINGDATA_APP_ID_11";

		} else if (gameID.equals("150141")) {
			did = "YOUR_TALKINGDATA_APP_ID_11";

		} else if (gameID.equals("350014")) {
			did = "YOUR_TALKINGDATA_APP_ID_12";

		} else if (gameID.equals("151814")) {
			did = "YOUR_TALKINGDATA_APP_ID_13";
		} else if (gameID.equals("151714")) {
			did = "YOUR_TALKINGDATA_APP_ID_14";
		} else if (gameID.equals("151715")) {
			did = "YOUR_TALKINGDATA_APP_ID_14";
		} else if (gameID.equals("152014")) {
			did = "YOUR_TALKINGDATA_APP_ID_15";
		} else if (gameID.equals("152015")) {
			did = "YOUR_TALKINGDATA_APP_ID_15";
		} else if (gameID.equals("351514")) {
			did = "YOUR_TALKINGDATA_APP_ID_16";
		} else if (gameID.equals("151514")) {
			did = "YOUR_TALKINGDATA_APP_ID_17";
		} else if (gameID.equals("15031")) {
			did = "YOUR_TALKINGDATA_APP_ID_9";
		} else if (gameID.equals("151914")) {
			did = "YOUR_TALKINGDATA_APP_ID_18";
		} else if (gameID.equals("151915")) {
			did = "YOUR_TALKINGDATA_APP_ID_18";
		} else if (gameID.equals("152214")) {
			did = "YOUR_TALKINGDATA_APP_ID_19";
		} else if (gameID.equals("152215")) {
			did = "YOUR_TALKINGDATA_APP_ID_19";
		} else if (gameID.equals("152314")) {
			did = "YOUR_TALKINGDATA_APP_ID_20";
		} else if (gameID.equals("152315")) {
			did = "YOUR_TALKINGDATA_APP_ID_20";
		} else if (gameID.equals("152414")) {
			did = "YOUR_TALKINGDATA_APP_ID_21";
		} else if (gameID.equals("152415")) {
			did = "YOUR_TALKINGDATA_APP_ID_21";
		} else if (gameID.equals("153014")) {
			did = "YOUR_TALKINGDATA_APP_ID_22";
		} else if (gameID.equals("153114")) {
			did = "YOUR_TALKINGDATA_APP_ID_23";
		} else if (gameID.equals("153115")) {
			did = "YOUR_TALKINGDATA_APP_ID_23";
		} else if (gameID.equals("152914")) {
			did = "YOUR_TALKINGDATA_APP_ID_24";
		} else if (gameID.equals("152915")) {
			did = "YOUR_TALKINGDATA_APP_ID_24";
		} else if (gameID.equals("152016")) {
			did = "YOUR_TALKINGDATA_APP_ID_25";
		} else if (gameID.equals("651016")) {
			did = "YOUR_TALKINGDATA_APP_ID_26";
		} else if (gameID.equals("153414")) {
			did = "YOUR_TALKINGDATA_APP_ID_27";
		} else if (gameID.equals("153415")) {
			did = "YOUR_TALKINGDATA_APP_ID_27";
		} else if (gameID.equals("153416")) {
			did = "YOUR_TALKINGDATA_APP_ID_27";
		} else if (gameID.equals("153417")) {
			did = "YOUR_TALKINGDATA_APP_ID_27";
		} else if (gameID.equals("153418")) {
			did = "YOUR_TALKINGDATA_APP_ID_27";
		} else if (gameID.equals("651014")) {
			did = "YOUR_TALKINGDATA_APP_ID_28";
		} else if (gameID.equals("651015")) {
			did = "YOUR_TALKINGDATA_APP_ID_29";
		} else if (gameID.equals("153614")) {
			did = "YOUR_TALKINGDATA_APP_ID_30";
		} else if (gameID.equals("153615")) {
			did = "YOUR_TALKINGDATA_APP_ID_30";
		} else if (gameID.equals("153714")) {
			did = "YOUR_TALKINGDATA_APP_ID_31";
		} else if (gameID.equals("153715")) {
			did = "YOUR_TALKINGDATA_APP_ID_31";
		} else if (gameID.equals("153116")) {
			did = "YOUR_TALKINGDATA_APP_ID_23";
		} else if (gameID.equals("653914")) {
			did = "YOUR_TALKINGDATA_APP_ID_32";
		} else if (gameID.equals("650314")) {
			did = "YOUR_TALKINGDATA_APP_ID_33";
		} else if (gameID.equals("650315")) {
			did = "YOUR_TALKINGDATA_APP_ID_33";
		} else if (gameID.equals("654214")) {
			did = "YOUR_TALKINGDATA_APP_ID_34";
		} else if (gameID.equals("154114")) {
			did = "YOUR_TALKINGDATA_APP_ID_35";
		} else if (gameID.equals("154115")) {
			did = "YOUR_TALKINGDATA_APP_ID_35";
		} else if (gameID.equals("154116")) {
			did = "YOUR_TALKINGDATA_APP_ID_35";
		} else if (gameID.equals("154214")) {
			did = "YOUR_TALKINGDATA_APP_ID_36";
		} else if (gameID.equals("650316")) {
			did = "YOUR_TALKINGDATA_APP_ID_37";
		} else if (gameID.equals("650317")) {
			did = "YOUR_TALKINGDATA_APP_ID_37";
		} else if (gameID.equals("154314")) {
			did = "YOUR_TALKINGDATA_APP_ID_38";
		} else if (gameID.equals("154315")) {
			did = "YOUR_TALKINGDATA_APP_ID_38";
		} else if (gameID.equals("154316")) {
			did = "YOUR_TALKINGDATA_APP_ID_38";
		} else if (gameID.equals("154317")) {
			did = "YOUR_TALKINGDATA_APP_ID_38";
		} else if (gameID.equals("150019")) {
			did = "YOUR_TALKINGDATA_APP_ID_5";
		} else if (gameID.equals("154414")) {
			did = "YOUR_TALKINGDATA_APP_ID_39";
		} else if (gameID.equals("154215")) {
			did = "YOUR_TALKINGDATA_APP_ID_36";
		} else if (gameID.equals("154514")) {
			did = "YOUR_TALKINGDATA_APP_ID_40";
		} else if (gameID.equals("154614")) {
			did = "YOUR_TALKINGDATA_APP_ID_41";
		} else if (gameID.equals("154216")) {
			did = "YOUR_TALKINGDATA_APP_ID_36";
		} else if (gameID.equals("154814")) {
			did = "YOUR_TALKINGDATA_APP_ID_42";
		} else if (gameID.equals("653414")) {
			did = "YOUR_TALKINGDATA_APP_ID_43";
		} else if (gameID.equals("154914")) {
			did = "YOUR_TALKINGDATA_APP_ID_44";
		} else if (gameID.equals("154515")) {
			did = "YOUR_TALKINGDATA_APP_ID_40";
		} else if (gameID.equals("154415")) {
			did = "YOUR_TALKINGDATA_APP_ID_39";
		} else if (gameID.equals("155014")) {
			did = "YOUR_TALKINGDATA_APP_ID_45";
		} else if (gameID.equals("155015")) {
			did = "YOUR_TALKINGDATA_APP_ID_45";
		} else if (gameID.equals("154416")) {
			did = "YOUR_TALKINGDATA_APP_ID_39";
		} else if (gameID.equals("653417")) {
			did = "YOUR_TALKINGDATA_APP_ID_46";
		} else if (gameID.equals("653418")) {
			did = "YOUR_TALKINGDATA_APP_ID_46";
		} else if (gameID.equals("553414")) {
			did = "YOUR_TALKINGDATA_APP_ID_47";
		} else if (gameID.equals("653416")) {
			did = "YOUR_TALKINGDATA_APP_ID_48";
		} else if (gameID.equals("653419")) {
			did = "YOUR_TALKINGDATA_APP_ID_48";
		} else if (gameID.equals("154916")) {
			did = "YOUR_TALKINGDATA_APP_ID_44";
		} else if (gameID.equals("155114")) {
			did = "YOUR_TALKINGDATA_APP_ID_49";
		} else if (gameID.equals("155115")) {
			did = "YOUR_TALKINGDATA_APP_ID_49";
		} else if (gameID.equals("155514")) {
			did = "YOUR_TALKINGDATA_APP_ID_50";
		} else if (gameID.equals("155514")) {
			did = "YOUR_TALKINGDATA_APP_ID_51";
		}

		// Returns the last value assigned, which is "" for unmatched ids. Callers cannot tell an
		// unknown id from a listed id with an empty entry, because no branch assigns "".
		return did;
	}

	/**
	 * Returns a new three-element array for four ids, or null otherwise. Slots 1 and 2 hold the
	 * same two strings in every branch; only slot 0 differs per id. For example, "653416" gives
	 * the _4 app id. No id listed here is also listed in getKoreaSKAppid.
	 */
	public static String[] getKoreaNHNAppid(String gameID) {
		// Filled only inside a matching branch. All three slots are set together, so a non-null
		// result has no null elements.
		String[] ypinfo = new String[3];
		if (gameID.equals("651015")) {
			ypinfo[0] = "YOUR_NHN_APP_ID_1";
			// Slots 1 and 2 are the same shared client strings for every id. If one changes, all
			// four branches must be edited alike.
			ypinfo[1] = "YOUR_NHN_CLIENT_ID";
			ypinfo[2] = "YOUR_NHN_CLIENT_SECRET";
		} else if (gameID.equals("651019")) {
			ypinfo[0] = "YOUR_NHN_APP_ID_2";
			ypinfo[1] = "YOUR_NHN_CLIENT_ID";
			ypinfo[2] = "YOUR_NHN_CLIENT_SECRET";
		} else if (gameID.equals("650316")) {
			ypinfo[0] = "YOUR_NHN_APP_ID_3";
			ypinfo[1] = "YOUR_NHN_CLIENT_ID";
			ypinfo[2] = "YOUR_NHN_CLIENT_SECRET";
		} else if (gameID.equals("653416")) {
			ypinfo[0] = "YOUR_NHN_APP_ID_4";
			ypinfo[1] = "YOUR_NHN_CLIENT_ID";
			ypinfo[2] = "YOUR_NHN_CLIENT_SECRET";
		} else {
			// As in getParty, an unmatched id gives null rather than an empty array, so callers
			// must check before indexing.
			ypinfo=null;
		}
		return ypinfo;
	}
	
	/**
	 * Returns a single app id string for six ids and "" otherwise. The ids here, such as "651014"
	 * and "650317", do not overlap the ids of getKoreaNHNAppid, so at most one of the two methods
	 * yields a value for a given id.
	 */
	public static String getKoreaSKAppid(String gameID) {

		if (gameID.equals("651014")) {
			return "YOUR_SK_APP_ID_1";
		} else if (gameID.equals("651020")) {
			return "YOUR_SK_APP_ID_2";
		} else if (gameID.equals("651017")) {
			return "YOUR_SK_APP_ID_3";
		} else if(gameID.equals("650317")){
			return "YOUR_SK_APP_ID_4";
		}else if(gameID.equals("653417")){
			return "YOUR_SK_APP_ID_5";
		}else if(gameID.equals("653418")){
			return "YOUR_SK_APP_ID_6";
		}
		// The fallback for every unlisted id, including "651015", which getKoreaNHNAppid handles.
		return "";

	}

	/**
	 * Three ids give a value: "10000000" gets the _1 string, and "154414" and "154416" share the
	 * _2 string. Everything else gets "".
	 */
	public static String getMetaps(String gameID) {
		if (gameID.equals("10000000")) {
			return "YOUR_METAPS_APP_ID_1";
		} else if (gameID.equals("154414")) {
			return "YOUR_METAPS_APP_ID_2";
		} else if (gameID.equals("154416")) {
			return "YOUR_METAPS_APP_ID_2";
		}
		return "";

	}

	/**
	 * Returns one string per listed id, or "" when unmatched. Many ids share values: "153514",
	 * "153515" and "153516" all return _7, and "650314" to "650317" all return _8.
	 */
	public static String getTyrant(String gameID) {
		if (gameID.equals("153614")) {
			return "YOUR_TYRANT_APP_ID_1";
		} else if (gameID.equals("153514")) {
			return "YOUR_TYRANT_APP_ID_7";
		} else if (gameID.equals("153515")) {
			return "YOUR_TYRANT_APP_ID_7";
		} else if (gameID.equals("153516")) {
			return "YOUR_TYRANT_APP_ID_7";
		} else if (gameID.equals("150316")) {
			return "YOUR_TYRANT_APP_ID_2";
		} else if (gameID.equals("650314")) {
			return "YOUR_TYRANT_APP_ID_8";
		} else if (gameID.equals("650315")) {
			return "YOUR_TYRANT_APP_ID_8";
		} else if (gameID.equals("650316")) {
			return "YOUR_TYRANT_APP_ID_8";
		} else if (gameID.equals("650317")) {
			return "YOUR_TYRANT_APP_ID_8";
		} else if (gameID.equals("150019")) {
			return "YOUR_TYRANT_APP_ID_9";
		} else if (gameID.equals("151617")) {
			return "YOUR_TYRANT_APP_ID_10";
		} else if (gameID.equals("154014")) {
			return "YOUR_TYRANT_APP_ID_3";
		} else if (gameID.equals("654214")) {
			return "YOUR_TYRANT_APP_ID_13";
		} else if (gameID.equals("154414")) {
			return "YOUR_TYRANT_APP_ID_11";
		} else if (gameID.equals("154514")) {
			return "YOUR_TYRANT_APP_ID_12";
		} else if (gameID.equals("154114")) {
			return "YOUR_TYRANT_APP_ID_4";
		} else if (gameID.equals("154214")) {
			return "YOUR_TYRANT_APP_ID_6";
		} else if (gameID.equals("154116")) {
			return "YOUR_TYRANT_APP_ID_4";
		} else if (gameID.equals("154614")) {
			return "YOUR_TYRANT_APP_ID_14";
		} else if (gameID.equals("154216")) {
			return "YOUR_TYRANT_APP_ID_6";
		} else if (gameID.equals("154314")) {
			return "YOUR_TYRANT_APP_ID_15";
		} else if (gameID.equals("154814")) {
			return "YOUR_TYRANT_APP_ID_16";
		} else if (gameID.equals("653414")) {
			return "YOUR_TYRANT_APP_ID_17";
		} else if (gameID.equals("653914")) {
			return "YOUR_TYRANT_APP_ID_5";
		} else if (gameID.equals("251019")) {
			return "YOUR_TYRANT_APP_ID_18";
		} else if(gameID.equals("651017")){
			return "YOUR_TYRANT_APP_ID_18";
		}else if(gameID.equals("154914")) {
			return "YOUR_TYRANT_APP_ID_19";
		}else if(gameID.equals("153414")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("153416")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("153417")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("153418")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("153419")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("155014")) {
			return "YOUR_TYRANT_APP_ID_20";
		}else if(gameID.equals("154316")) {
			return "YOUR_TYRANT_APP_ID_15";
		}else if(gameID.equals("154416")) {
			return "YOUR_TYRANT_APP_ID_11";
		}else if(gameID.equals("653417")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("653418")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("653416")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("653419")) {
			return "YOUR_TYRANT_APP_ID_17";
		}else if(gameID.equals("553414")) {
			return "YOUR_TYRANT_APP_ID_21";
		}else if(gameID.equals("154916")) {
			return "YOUR_TYRANT_APP_ID_19";
		}else if(gameID.equals("155114")) {
			return "YOUR_TYRANT_APP_ID_22";
		}else if(gameID.equals("154317")) {
			return "YOUR_TYRANT_APP_ID_15";
		}else if(gameID.equals("155514")) {
			return "YOUR_TYRANT_APP_ID_23";
		}else if(gameID.equals("155414")) {
			return "YOUR_TYRANT_APP_ID_24";
		}
		// Reached by any id not listed above, for example "651014".
		return "";

	}
	
		
	/**
	 * Ignores gameID and returns the same key for every game. As with guestOpen, a null id does
	 * not throw here.
	 */
	public static String getAFId(String gameID) {
		return "YOUR_APPSFLYER_DEV_KEY";
	}

	// Uses the given fuid, else the default one; if both are empty, picks the game's own channel
	public static String getFuid(String gameID, String defaultFuid, String fuid) {
		// fuid must be non-null, because its length is read before anything else. An empty fuid is
		// replaced by defaultFuid.
		if (fuid.length() <= 0) {
			// After this step, fuid is empty only when both arguments were empty. Only then can a
			// per-game branch below fill it.
			fuid = defaultFuid;
		}
		// Each branch needs both a matching id and a still-empty fuid, so a value the caller
		// passes, or else defaultFuid, always wins. For example, getFuid("130014", "", "") returns
		// "sxd_googleplay", getFuid("130014", "abc", "") returns "abc", and getFuid("999", "", "")
		// returns "". When the id matches, length() is called on fuid again, so defaultFuid must
		// not be null if fuid was empty.
		if (gameID.equals("130014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sxd_googleplay";
		} else if (gameID.equals("130016") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sxd_txwy";
		} else if (gameID.equals("24051") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dhh_playcomet";
		} else if (gameID.equals("2405") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dhh_google";
		} else if (gameID.equals("143514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sgz2014_google";
		} else if (gameID.equals("1443") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ppl_google";
		} else if (gameID.equals("150014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "aoshi_google";
		} else if (gameID.equals("150214") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dhh2_google";
		} else if (gameID.equals("130017") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sxd_googleplay1";
		} else if (gameID.equals("130018") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sxd_google_hk";
		} else if (gameID.equals("150015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "aoshi_google_beta";
		} else if (gameID.equals("150017") && (fuid.length() == 0 || fuid == null)) {
			fuid = "aoshi_txwy";
		} else if ((gameID.equals("150414") || gameID.equals("150415")) && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttrz_android";
		} else if (gameID.equals("150514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "xgc_android";
		} else if (gameID.equals("150516") && (fuid.length() == 0 || fuid == null)) {
			fuid = "xgc_googleplay2";
		} else if (gameID.equals("150515") && (fuid.length() == 0 || fuid == null)) {
			fuid = "xgc_txwy";
		} else if (gameID.equals("141715") && (fuid.length() == 0 || fuid == null)) {
			fuid = "js_txwy";
		} else if (gameID.equals("150714") && (fuid.length() == 0 || fuid == null)) {
			fuid = "rzcq_android";
		} else if (gameID.equals("1418") && (fuid.length() == 0 || fuid == null)) {
			fuid = "qd1_mfjs";
		} else if (gameID.equals("150614") && (fuid.length() == 0 || fuid == null)) {
			fuid = "jssgz_google";
		} else if (gameID.equals("150615") && (fuid.length() == 0 || fuid == null)) {
			fuid = "jssgz_google";
		} else if (gameID.equals("3508") && (fuid.length() == 0 || fuid == null)) {
			fuid = "mlkwy_android";
		} else if (gameID.equals("150914") && (fuid.length() == 0 || fuid == null)) {
			fuid = "jm2048_android";
		} else if (gameID.equals("150314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sgmjz_and";
		} else if (gameID.equals("15014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "whmj_android";
		} else if (gameID.equals("151014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_android";
		} else if (gameID.equals("15101") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_txwy";
		} else if (gameID.equals("151114") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttyx_android";
		} else if (gameID.equals("640514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dhh_tr_and";
		} else if (gameID.equals("351314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "bw_android";
		} else if (gameID.equals("251014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_anden";
		} else if (gameID.equals("350014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "aoshi_cn";
		} else if (gameID.equals("351514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ygys_android";
		} else if (gameID.equals("151514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ygys_android";
		} else if (gameID.equals("451014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_asian";
		} else if (gameID.equals("150141") && (fuid.length() == 0 || fuid == null)) {
			fuid = "whmj_andgw";
		} else if (gameID.equals("151614") && (fuid.length() == 0 || fuid == null)) {
			fuid = "hhol_android";
		} else if (gameID.equals("451015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_asian_txwy";
		} else if (gameID.equals("151016") && (fuid.length() == 0 || fuid == null)) {
			fuid = "ttgj_android2";
		} else if (gameID.equals("151714") && (fuid.length() == 0 || fuid == null)) {
			fuid = "lmsh_android";
		} else if (gameID.equals("151715") && (fuid.length() == 0 || fuid == null)) {
			fuid = "lmsh_txwy";
		} else if (gameID.equals("151814") && (fuid.length() == 0 || fuid == null)) {
			fuid = "zsjzz_android";
		} else if (gameID.equals("251015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "eternal_autobattle";
		} else if (gameID.equals("151615") && (fuid.length() == 0 || fuid == null)) {
			fuid = "hhol_txwy";
		} else if (gameID.equals("152014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "lbhm_android";
		} else if (gameID.equals("152015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "lbhm_txwy";
		} else if (gameID.equals("151616") && (fuid.length() == 0 || fuid == null)) {
			fuid = "hhol_android2";
		} else if (gameID.equals("251016") && (fuid.length() == 0 || fuid == null)) {
			fuid = "awesome_autobattle";
		} else if (gameID.equals("152114") && (fuid.length() == 0 || fuid == null)) {
			fuid = "wjzg_android";
		} else if (gameID.equals("15031") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sgmjz_and";
		} else if (gameID.equals("251018") && (fuid.length() == 0 || fuid == null)) {
			fuid = "magic_autobattle";
		} else if (gameID.equals("151914") && (fuid.length() == 0 || fuid == null)) {
			fuid = "com.soldevel.sgcq";
		} else if (gameID.equals("151915") && (fuid.length() == 0 || fuid == null)) {
			fuid = "com.txwygw.sgcq";
		} else if (gameID.equals("152214") && (fuid.length() == 0 || fuid == null)) {
			fuid = "spzr_android";
		} else if (gameID.equals("152215") && (fuid.length() == 0 || fuid == null)) {
			fuid = "spzr_txwy";
		} else if (gameID.equals("152314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dbsg_android";
		} else if (gameID.equals("152315") && (fuid.length() == 0 || fuid == null)) {
			fuid = "dbsg_txwy";
		} else if (gameID.equals("152414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "jqrdz_android";
		} else if (gameID.equals("152415") && (fuid.length() == 0 || fuid == null)) {
			fuid = "jqrdz_txwy";
		} else if (gameID.equals("152714") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_sxws";
		} else if (gameID.equals("152715") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_sxws";
		} else if (gameID.equals("152716") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_yjq";
		} else if (gameID.equals("152717") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_yjq";
		} else if (gameID.equals("152814") && (fuid.length() == 0 || fuid == null)) {
			fuid = "hsym_android";
		} else if (gameID.equals("153014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "aoshi_google_new";
		} else if (gameID.equals("153114") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gjcs";
		} else if (gameID.equals("153115") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_gjcs";
		} else if (gameID.equals("252814") && (fuid.length() == 0 || fuid == null)) {
			fuid = "afpgame_android";
		} else if (gameID.equals("152914") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_lzzg";
		} else if (gameID.equals("152915") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_lzzg";
		} else if (gameID.equals("151018") && (fuid.length() == 0 || fuid == null)) {
			fuid = "hsgj_android";
		} else if (gameID.equals("153314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sszj_txwy";
		} else if (gameID.equals("152016") && (fuid.length() == 0 || fuid == null)) {
			fuid = "yhxm_android";
		} else if (gameID.equals("651016") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_247rpg";
		} else if (gameID.equals("153414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_dnsg";
		} else if (gameID.equals("153415") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_dnsg";
		} else if (gameID.equals("143515") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sgz2015_google";
		} else if (gameID.equals("153514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_ademx";
		} else if (gameID.equals("153515") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_ademx";
		} else if (gameID.equals("252514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "infinity_android";
		} else if (gameID.equals("651014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_sk_ttgj";
		} else if (gameID.equals("651015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_nhn_ttgj";
		} else if (gameID.equals("153614") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_dtlm";
		} else if (gameID.equals("153615") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_dtlm";
		} else if (gameID.equals("153714") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_qmjx";
		} else if (gameID.equals("153715") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_qmjx";
		} else if (gameID.equals("150517") && (fuid.length() == 0 || fuid == null)) {
			fuid = "oxgcy_googleplay";
		} else if (gameID.equals("153116") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_hmdcs";
		} else if (gameID.equals("151020") && (fuid.length() == 0 || fuid == null)) {
			// "151020" gets the same string as "151018" above, "hsgj_android".
			fuid = "hsgj_android";
		} else if (gameID.equals("150316") && (fuid.length() == 0 || fuid == null)) {
			fuid = "sgmjz_andhk";
		} else if (gameID.equals("153416") && (fuid.length() == 0 || fuid == null)) {
			fuid = "beta_dnsg";
		} else if (gameID.equals("651018") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_247orig";
		} else if (gameID.equals("651019") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_247orig_naver";
		} else if (gameID.equals("154014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tkdz";
		} else if (gameID.equals("651020") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_247orig_sk";
		} else if (gameID.equals("653914") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_ko_gtqz";
		} else if (gameID.equals("650314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_ko_sgmjz";
		} else if (gameID.equals("650315") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_ko_sgmjz";
		} else if (gameID.equals("654214") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_ko_bgzg";
		} else if (gameID.equals("154114") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_xjlx";
		} else if (gameID.equals("154214") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_bgzg";
		} else if (gameID.equals("650316") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_nhn_sgmjz";
		} else if (gameID.equals("650317") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_sk_sgmjz";
		} else if (gameID.equals("154314") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_ttdbl";
		} else if (gameID.equals("150019") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_sgzsaga";
		} else if (gameID.equals("151617") && (fuid.length() == 0 || fuid == null)) {
			fuid = "zxjz_android";
		} else if (gameID.equals("851014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_de_ttgj";
		} else if (gameID.equals("154414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_nbaftx";
		} else if (gameID.equals("153417") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_wdsg";
		} else if (gameID.equals("154215") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_bgzg";
		} else if (gameID.equals("154116") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gp_xjlx";
		} else if (gameID.equals("154115") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_xjlx";
		} else if (gameID.equals("154514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_sgxz";
		} else if (gameID.equals("154614") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_kssg";
		} else if (gameID.equals("154216") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_plsg";
		} else if (gameID.equals("154315") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_ttdbl";
		} else if (gameID.equals("154814") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_qmby";
		} else if (gameID.equals("153516") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_gp_ademx";
		} else if (gameID.equals("153418") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_dnsg3";
		} else if (gameID.equals("653414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_ko_mmdsg";
		} else if (gameID.equals("154914") && (fuid.length() == 0 || fuid == null)) {
			fuid = "tw.txwy.and.xxd";
		} else if (gameID.equals("154515") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_sgxz";
		} else if (gameID.equals("154415") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_nbaftx";
		} else if (gameID.equals("351414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "zfsg_cn_android";
		} else if (gameID.equals("155014") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_yxyz";
		} else if (gameID.equals("155015") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_yxyz";
		} else if (gameID.equals("154316") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gp_ttdbl";
		} else if (gameID.equals("154416") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gp_nbaftx";
		} else if (gameID.equals("653417") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_sk_mmdsg";
		} else if (gameID.equals("653416") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_nhn_mmdsg";
		} else if (gameID.equals("553414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_jp_mmdsg";
		} else if (gameID.equals("154916") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gp_xxd";
		} else if (gameID.equals("653418") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_sk2_mmdsg";
		} else if (gameID.equals("653419") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_nhn2_mmdsg";
		} else if (gameID.equals("155114") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_mrbj";
		} else if (gameID.equals("154317") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_gp2_ttdbl";
		} else if (gameID.equals("155115") && (fuid.length() == 0 || fuid == null)) {
			fuid = "txwy_tw_mrbj";
		} else if (gameID.equals("155514") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_hsqj";
		} else if (gameID.equals("155414") && (fuid.length() == 0 || fuid == null)) {
			fuid = "android_tw_cyxy";
		}
		// Returns the caller's fuid, the default, the per-game string or "", in that order of
		// precedence.
		return fuid;
	}
	
	/**
	 * Sends one conversion report for listed ids and returns nothing; this is the only method in
	 * the class with an effect outside its return value. For an unlisted id it does nothing and
	 * never touches activity. For a listed id, activity must be non-null because
	 * getApplicationContext is called on it.
	 */
	public static void getGoogleConversion(Activity activity,String gameID,String allprice){
		//GoogleConversion
		
		if (gameID.equals("251014")) {
			// Passes the application context, a conversion id, a label, allprice exactly as the
			// caller gave it, and true as the final flag to the library's reportWithConversionId.
			// allprice is not parsed or formatted here, so its format is up to the caller.
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_1",
					"YOUR_CONVERSION_LABEL_1", allprice, true);
		} else if (gameID.equals("10000000")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_1",
					"YOUR_CONVERSION_LABEL_1", allprice, true);
		} else if (gameID.equals("151014")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_2",
					"YOUR_CONVERSION_LABEL_2", allprice, true);
		} else if (gameID.equals("651016")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_3",
					"YOUR_CONVERSION_LABEL_3", allprice, true);
		} else if (gameID.equals("153514") ||gameID.equals("153516")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_4",
					"YOUR_CONVERSION_LABEL_4", allprice, true);
		}else if (gameID.equals("153414")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_5",
					"YOUR_CONVERSION_LABEL_5", allprice, true);
		} else if (gameID.equals("651018")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_3",
					"YOUR_CONVERSION_LABEL_6", allprice, true);
		}else if (gameID.equals("651019")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_3",
					"YOUR_CONVERSION_LABEL_6", allprice, true);
		} else if (gameID.equals("653914")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_6",
					"YOUR_CONVERSION_LABEL_7", allprice, true);
		} else if (gameID.equals("154014")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_7",
					"YOUR_CONVERSION_LABEL_8", allprice, true);
		} else if (gameID.equals("651020")) {
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_3",
					"YOUR_CONVERSION_LABEL_3", allprice, true);
		}else if(gameID.equals("650314")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_8",
                "YOUR_CONVERSION_LABEL_9", allprice, true);
		}else if(gameID.equals("654214")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_9",
                "YOUR_CONVERSION_LABEL_10", allprice, true);
		}else if(gameID.equals("154114") || gameID.equals("154116")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_10",
                "YOUR_CONVERSION_LABEL_11", allprice, true);
		}else if(gameID.equals("154414")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_11",
                "YOUR_CONVERSION_LABEL_12", allprice, true);
		}else if(gameID.equals("154514")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_12",
                "YOUR_CONVERSION_LABEL_13", allprice, true);
		}else if(gameID.equals("154614")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),"YOUR_CONVERSION_ID_13",
                "YOUR_CONVERSION_LABEL_14", allprice, true);
		}else if(gameID.equals("154814")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_14",
                "YOUR_CONVERSION_LABEL_15", allprice, true);
		}else if(gameID.equals("153418")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_5",
                "YOUR_CONVERSION_LABEL_5", allprice, true);
		}else if(gameID.equals("653414")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_15",
				"YOUR_CONVERSION_LABEL_16", allprice, true);
		}else if(gameID.equals("154914")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_16",
                "YOUR_CONVERSION_LABEL_17", allprice, true);
		}else if(gameID.equals("154314") || gameID.equals("154316")){
				AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_17",
                "YOUR_CONVERSION_LABEL_18", allprice, true);
		}else if(gameID.equals("154416")){
				AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_11",
                  "YOUR_CONVERSION_LABEL_12", allprice, true);
		}else if(gameID.equals("553414")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_18",
				"YOUR_CONVERSION_LABEL_19", allprice, true);
		}else if(gameID.equals("154916")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_16",
                "YOUR_CONVERSION_LABEL_17", allprice, true);
		}else if(gameID.equals("154317")){
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), "YOUR_CONVERSION_ID_17",
                "YOUR_CONVERSION_LABEL_18", allprice, true);
		}
		
	}
	
	/**
	 * Returns a string for four ids and "" otherwise. "351514" and "151514" share the _2 value.
	 */
	public static String getWXId(String gameID) {
		if (gameID.equals("10000000")) {
			return "YOUR_WECHAT_APP_ID_1";
		} else if (gameID.equals("351514")) {
			return "YOUR_WECHAT_APP_ID_2";
		} else if (gameID.equals("151616")) {
			return "YOUR_WECHAT_APP_ID_3";
		} else if (gameID.equals("151514")) {
			return "YOUR_WECHAT_APP_ID_2";
		}
		return "";
	}

	/**
	 * Returns true for a fixed list of twenty ids and false otherwise. The list overlaps
	 * isGooglePay, for example "130014" and "143514", so both checks can be true for one id.
	 */
	public static boolean isOldGame(String gameID) {
		if (gameID.equals("130014")) {
			return true;
		} else if (gameID.equals("130016")) {
			return true;
		} else if (gameID.equals("1443")) {
			return true;
		} else if (gameID.equals("141714")) {
			return true;
		} else if (gameID.equals("143514")) {
			return true;
		} else if (gameID.equals("141715")) {
			return true;
		} else if (gameID.equals("1424")) {
			return true;
		} else if (gameID.equals("14051")) {
			return true;
		} else if (gameID.equals("1418")) {
			return true;
		} else if (gameID.equals("24051")) {
			return true;
		} else if (gameID.equals("2405")) {
			return true;
		} else if (gameID.equals("150214")) {
			return true;
		} else if (gameID.equals("10000000")) {
			return true;
		} else if (gameID.equals("130017")) {
			return true;
		} else if (gameID.equals("130018")) {
			return true;
		} else if (gameID.equals("150614")) {
			return true;
		} else if (gameID.equals("150615")) {
			return true;
		} else if (gameID.equals("640514")) {
			return true;
		} else if (gameID.equals("34051")) {
			return true;
		} else if (gameID.equals("143515")) {
			return true;
		} else {
			// Like the other boolean tables, an unknown or empty id gives false, and a null id
			// throws at the first equals.
			return false;
		}
	}
}
