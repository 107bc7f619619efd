/*
 * Wraps an AdParams2 instance behind typed getters. The instance is created on the UI thread, and
 * readiness reaches an SFLAdParamsLiteCallback in one of two ways: at once if the params are
 * already ready, or later through paramsChanged. Until that UI-thread runnable has run, adParams
 * is null and every getter returns its default value.
 */
package com.cyreno.sflnativeandroidutils;

import com.cyreno.advertising.AdParams2;
import com.cyreno.advertising.ParamListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SFLAdParamsLite implements ParamListener
{
	/**
	 * Holds the most recently constructed object; the UI-thread runnable sets its adParams and
	 * registers it as the listener.
	 */
	protected static SFLAdParamsLite instance = null;
	private SFLAdParamsLiteCallback cb = null;
	private AdParams2 adParams = null;

	public SFLAdParamsLite(final String appName, SFLAdParamsLiteCallback cb) {
		instance = this;
		this.cb = cb;
		SFLUtils.GetCurrActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.adParams = new AdParams2(SFLUtils.GetContext(), appName);
				if (instance.adParams.ready) {
					instance.OnAdParamsReady();
				}
				else {
					instance.adParams.addListener(instance);
				}
			}
		});
	}

	/**
	 * Wraps the items in an object of the form {"arraydata":[...]}; for example ["a","b"] becomes
	 * {"arraydata":["a","b"]}. A JSONException is only logged, and the object built so far is
	 * still returned.
	 */
	private String ConvertArrayToJSON(ArrayList strArray) {
		JSONObject JSONObj = new JSONObject();

		try {
			JSONArray aJSON = new JSONArray();
			for (Object p : strArray) {
				aJSON.put(p);
			}
			JSONObj.put("arraydata", aJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JSONObj.toString();
	}

	private void OnAdParamsReady() {
		if (cb != null) {
			cb.OnAdParamsReady();
		}
	}

	/**
	 * Returns defaultValue while adParams is null or when the key has no array; otherwise returns
	 * the JSON text from ConvertArrayToJSON.
	 */
	public String GetAdParamLiteArray(String param, String defaultValue) {
		String value = defaultValue;
		if (adParams != null) {
			ArrayList<String> arr = adParams.getArray(param);
			if (arr == null)
				value = defaultValue;
			else
				value = ConvertArrayToJSON(arr);
		}
		return value;
	}

	public boolean GetAdParamLiteBool(String param, boolean defaultValue) {
		boolean value = defaultValue;
		if (adParams != null) {
			value = adParams.getBool(param, defaultValue);
		}
		return value;
	}

	public int GetAdParamLiteInt(String param, int defaultValue) {
		int value = defaultValue;
		if (adParams != null) {
			value = adParams.getInt(param, defaultValue);
		}
		return value;
	}

	public String GetAdParamLiteString(String param, String defaultValue) {
		String value = defaultValue;
		if (adParams != null) {
			value = adParams.getString(param, defaultValue);
		}
		return value;
	}

	/**
	 * Posts the callback to the UI thread, so cb fires there on every change reported by
	 * AdParams2, not only the first.
	 */
	public void paramsChanged() {
		SFLUtils.GetCurrActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnAdParamsReady();
			}
		});
	}
}
