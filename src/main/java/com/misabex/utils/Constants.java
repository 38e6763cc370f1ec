/*
 * Gathers shared constants: SharedPreferences keys, the request timeout, default frequencies,
 * cache and photo folders, web-service URL templates, reservation category codes, intent extra
 * keys, field length limits and web-service flag values. It also defines two enums and an input
 * filter. The URL templates use positional placeholders meant for String.format, and the filter
 * drops every character that is not a letter or digit.
 */
package com.misabex.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class Constants {

	// Constants for qualified names of strings used to save parameters in SharedPreferences

	public static final String SHARED_PRF_KEY_REFRESH_FREQ = "refresh_freq";
	public static final String SHARED_PRF_KEY_ROAMING_FREQ = "roaming_freq";
	public static final String SHARED_PRF_KEY_LAST_MILEAGE = "last_mileage";
	public static final String SHARED_PRF_KEY_LAST_PASSWORD = "last_password";
	public static final String SHARED_PRF_KEY_LAST_LOGIN = "last_login";
	public static final String SHARED_PRF_KEY_LAST_PASSWORD_TIME = "last_password_time";
	public static final String SHARED_PRF_KEY_LAST_LICENSE_NUMBER = "last_license_number";

	// Constants for values or actions

	/**
	 * Timeout for server requests (in milliseconds)
	 */
	public static final int WS_TIMEOUT = 20000;

	public static final int DEFAULT_REFRESH_FREQ = 1;
	public static final int DEFAULT_ROAMING_FREQ = 5;
	public static final int MAX_PHOTO_SIZE = 600;
	/**
	 * 1000 × 3600 × 24 × 5 = 432,000,000 ms, which is well under Integer.MAX_VALUE (about 2.1
	 * billion), so the int does not overflow. At 25 days it would.
	 */
	public static final int EXPIRTATION_DATA_TIME = 1000 * 3600 * 24 * 5; // 5 days

	public static final String CACHE_DIRECTORY = "/cache/stva/";
	public static final String CACHE_DIRECTORY_PHOTO = "photos/";
	public static final String URL_START_HTTPS = "https://";
	public static final String URL_START_HTTP = "https://";
	public static final String URL_AUTHENTIFICATION = "wsAuthentification/Authentification";
	/**
	 * Placeholders are filled by position. For example, String.format(URL_LIST_MISSION, "fr", "E")
	 * gives "LectureListeMissions?langue=fr&typeLecture=E".
	 */
	public static final String URL_LIST_MISSION = "LectureListeMissions?langue=%1$s&typeLecture=%2$s";
	public static final String URL_DETAIL_MISSION = "LectureDetailMission?langue=%1$s&idMission=%2$s";
	public static final String URL_MISSION_VALIDATION = "ValidationMission";
	
	public static final String WS_ENLEVEMENT = "E";
	public static final String WS_LIVRAISON = "L";
	/**
	 * Category codes run from 1 to 12, and 12 stands for all categories.
	 */
	public static final int RESERVATION_CATEGORY_FRONT = 1;
	public static final int RESERVATION_CATEGORY_BACK = 2;
	public static final int RESERVATION_CATEGORY_FRONTLEFT = 3;
	public static final int RESERVATION_CATEGORY_FRONTRIGHT = 4;
	public static final int RESERVATION_CATEGORY_FLAG = 5;
	public static final int RESERVATION_CATEGORY_SIDELEFT = 6;
	public static final int RESERVATION_CATEGORY_SIDERIGHT = 7;
	public static final int RESERVATION_CATEGORY_BACKLEFT = 8;
	public static final int RESERVATION_CATEGORY_BACKRIGHT = 9;
	public static final int RESERVATION_CATEGORY_EQUIP_EXTERN = 10;
	public static final int RESERVATION_CATEGORY_EQUIP_INTERN = 11;
	public static final int RESERVATION_CATEGORY_ALL = 12;

	public static final String EXTRA_RESERVATION_GROUP_ID = "extrareservationGroupId";
	public static final String EXTRA_RESERVATION_GROUP_NAME = "extrareservationGroupName";
	public static final String EXTRA_DETAIL_RESERVATION_CONSULTATION = "extraDetaiReservationConsultation";

	public static final String EXTRA_DETAIL_RESERVATION_IS_ONLY_CONSULTATION = "extraDetaiReservationOnlyConsultation";
	public static final String EXTRA_DETAIL_RESERVATION_ID = "extraDetaiReservationId";

	/**
	 * Takes three positional arguments: language, group id and organisation code.
	 */
	public static final String URL_RESERVE = "LectureReferenceReserve?langue=%1$s&idGroupe=%2$s&codeOrganisation=%3$s";
	public static final String URL_UPLOAD_PHOTO = "upload";

	/**
	 * Upper limits on field lengths, for example 17 for a VIN.
	 */
	public static final int MAX_LENGTH_ENLEVELVIRE = 10;
	public static final int MAX_LENGTH_TYPE_VEHICLE = 30;
	public static final int MAX_LENGTH_N_CHASSIS = 19;
	public static final int MAX_LENGTH_MODEL = 30;
	public static final int MAX_LENGTH_MARQUE = 30;
	public static final int MAX_LENGTH_NUMBER_LOT = 20;
	public static final int MAX_LENGTH_VIN = 17;
	public static final int MAX_LENGTH_IMMAT = 15;
	public static final int MAX_LENGTH_TLIVR = 80;

	public static final String WS_ELEVELIVRE_NON = "non";
	public static final String WS_ELEVELIVRE_OUI = "oui";
	public static final String WS_ELEVELIVRE_ALERT = "alerte";

	public static final String TAKEN_FOLDER = "/DCIM_STVA/";
	public static final String TAKEN_FOLDER_ALERT = "/DCIM_STVA/ALERTS/";

	public static final String EXTRA_MISSION = "extraMission";
	public static final String EXTRA_DETAIL_MISSION = "extraDetailMission";
	public static final String EXTRA_CONSULTATION_DETAIL_MISSION = "extraConsultationDetailMission";

	/**
	 * Three list types: the day before, today and the day after.
	 */
	public enum HOME_LIST_TYPE {
		PREVIOUS_DAY, TODAY, NEXT_DAY
	}

	public enum CONNECTION_TYPE {
		WIFI, OPERATOR, ROAMING, UNKNOWN
	}

	// Keeps only the letters and digits of the input
	public static final InputFilter ALPHA_NUMERIC_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (Character.isLetterOrDigit(source.charAt(i))) {
					kept.append(source.charAt(i));
				}
			}
			// If every character was kept, null is returned. Otherwise the filtered text is
			// returned. For example, pasting "AB-12" keeps "AB12", and since 4 differs from 5 the
			// field receives "AB12". The returned StringBuilder carries no spans from the source.
			return kept.length() == end - start ? null : kept;
		}
	};

}
