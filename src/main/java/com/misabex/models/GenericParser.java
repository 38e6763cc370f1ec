package com.misabex.models;

import android.app.Activity;

import com.misabex.models.basetype.CoupleDataNetworkResult;
import com.misabex.models.basetype.Data;
import com.misabex.models.basetype.DataParser;
import com.misabex.network.NetworkUtils;

/**
 * Parser fetching a URL and mapping the response to the given class
 */
public class GenericParser extends DataParser {

	/**
	 * Relative request path with its query, as built by DataManager, e.g.
	 * "LectureDetailMission?langue=...&idMission=...".
	 */
	private String url;

	private Activity context;

	private Class<?> classToGet;

	/**
	 * GenericParser
	 * @param context Activity
	 * @param url String
	 * @param classToGet Class<?>
	 */
	public GenericParser(Activity context, String url, Class<?> classToGet) {
		this.classToGet = classToGet;
		this.context = context;
		this.url = url;
	}

	/**
	 * Delegates the request to NetworkUtils
	 */
	@Override
	public CoupleDataNetworkResult parser(Data data) {
		// Both the request and the mapping to classToGet are done by NetworkUtils.
		return NetworkUtils.getInstance().getRequest(url, data, classToGet, context);
	}

}
