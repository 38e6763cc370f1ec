/*
 * Keeps one Data object in memory and on disk under a name, refreshing it through a DataParser
 * once it expires. compute checks the in-memory copy, load falls back to the serialized copy and
 * then asks the listener whether stale data will do, and parsing fetches new data, stamps its
 * expiry and writes the cache. Unless the listener accepts stale data through olddataloaded, each
 * path ends in one finaldataloaded call. currentData is the state these methods share between
 * calls.
 */
package com.misabex.models.basetype;

import com.misabex.utils.Constant;
import com.misabex.utils.ObrerexLog;

import java.net.HttpURLConnection;

/**
 * Le parseur qui permet de serializer / deserializer les objets retourner par
 * le serveur web.
 * 
 * 
 */
public class DataGenericManager {

	private Data currentData;
	private DataParser dataparser;
	private String name;
	/**
	 * Lifetime in milliseconds added to the current time when fresh data is parsed.
	 */
	private long expiretime;

	public DataGenericManager(String name, DataParser dataParser,
			long expireTime) {
		this.dataparser = dataParser;
		this.name = name;
		this.expiretime = expireTime;

	}

	/**
	 * Writes a non-empty DataSend into directory where under name plus data.getName(), skipping
	 * null or empty data; synchronized on the class, so concurrent saves run one at a time.
	 */
	public static synchronized void save(DataSend data, String where, String name) {
		if (data != null && !data.isEmpty()) {
			SerializationDataUtils.serialization(data, name + data.getName(),
					where, true);
		}

	}

	public void parsing(final DataResponseListener mListener) {
		CoupleDataNetworkResult couple = dataparser.parser(currentData);
		final Data data;
		NetworkResult result = null;
		if (couple != null) {
			data = couple.getData();
			result = couple.getNetworkResult();
		} else
			data = null;

		// The parser produced nothing new, so the previous copy goes back with whatever
		// NetworkResult came with it, possibly null.
		if (data == null && currentData != null)
			mListener.finaldataloaded(currentData, result);
		else if (data != null) {
			ObrerexLog.e("tag", "message expired " + data.getExpireTime());
			// A negative expiry is left as is; otherwise the data lives expiretime ms from now,
			// e.g. 60000 gives one minute.
			if (data.getExpireTime() >= 0)
				data.setExpireTime(System.currentTimeMillis() + expiretime);
			ObrerexLog.e("tag", "message expired " + data.getExpireTime());

			// Only non-empty data with a non-negative expiry is written to disk.
			if (!data.isEmpty() && data.getExpireTime() >= 0) {
				SerializationDataUtils.serialization(data, Constant.urlcachedirectory,
						name);
			}
			currentData = data;
			mListener.finaldataloaded(currentData, result);
		} else
			mListener.finaldataloaded(null, result);

	}

	public void compute(final DataResponseListener mListener) {
		if (currentData == null || currentData.isExpired()) {
			load(mListener);
		} else {
			// Fresh in-memory data is reported with a synthetic HTTP 200 success, without calling
			// the parser.
			NetworkResult networkresult = new NetworkResult();
			networkresult.setStatusCode(HttpURLConnection.HTTP_OK);
			networkresult.setSuccess(true);
			mListener.finaldataloaded(currentData, networkresult);
		}
	}

	public void load(final DataResponseListener mListener) {
		if (currentData == null) {
			// Restores the last serialized copy the first time nothing is held in memory.
			currentData = SerializationDataUtils.deserialiser(name);
		}

		if (currentData != null) {
			if (!currentData.isExpired()) {
				ObrerexLog.e("tag", "message not expired "
						+ currentData.getExpireTime());
				NetworkResult networkresult = new NetworkResult();
				networkresult.setStatusCode(HttpURLConnection.HTTP_OK);
				networkresult.setSuccess(true);
				mListener.finaldataloaded(currentData, networkresult);
			} else {
				ObrerexLog.e("tag", "message expired "
						+ currentData.getExpireTime());
				// Stale data goes to the listener first; a true answer ends here with no refresh
				// and no finaldataloaded call.
				if (!mListener.olddataloaded(currentData))
					parsing(mListener);
			}

		} else {
			ObrerexLog.e("tag", "message null");
			if (!mListener.olddataloaded(null))
				parsing(mListener);
		}
	}

	public Data getData() {
		return currentData;
	}

}
