/*
 * Converts between org.json trees and nested HashMap and ArrayList structures, and builds a few
 * request strings by hand. fromHashMap serialises maps by recursing through getJSONObject and
 * getJSONArray. The parse methods read a JSON object, turn scalars into strings and nest objects
 * through getMapFromJsonObject. getSearchJson turns search filters into a typed JSON array and can
 * also fill a CenterTextView with the joined filter values.
 */
package com.obvoro.util;

import android.view.Gravity;

import com.obvoro.R;
import com.obvoro.listener.JobsListener;
import com.obvoro.view.CenterTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Any Throwable during conversion is printed and gives an empty string, whereas an empty map
	 * gives {}.
	 */
	public static String fromHashMap(HashMap<String, Object> map) {
		String result = "";
		try {
			JSONObject jsonObject = getJSONObject(map);
			result = jsonObject.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject getJSONObject(HashMap<String, Object> map) throws JSONException {
		JSONObject result = new JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			if (v instanceof HashMap<?, ?>) {
				v = getJSONObject((HashMap<String, Object>) v);
			} else if (v instanceof ArrayList<?>) {
				v = getJSONArray((ArrayList<Object>) v);
			}
			result.put(e.getKey(), v);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray getJSONArray(ArrayList<Object> list) throws JSONException {
		JSONArray result = new JSONArray();
		for (Object v : list) {
			if (v instanceof HashMap<?, ?>) {
				v = getJSONObject((HashMap<String, Object>) v);
			} else if (v instanceof ArrayList<?>) {
				v = getJSONArray((ArrayList<Object>) v);
			}
			result.put(v);
		}
		return result;
	}

	/**
	 * Numbers and booleans are stored as their toString text, nested objects as maps and arrays as
	 * lists, while JSONObject.NULL and any other type is skipped. A JSONException on one key is
	 * printed, and only that key is lost.
	 */
	public static HashMap<String, Object> getMapFromJsonObject(JSONObject jsonObject) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Object o = jsonObject.get(key);
				if (o instanceof String || o instanceof Double || o instanceof Float || o instanceof Integer || o instanceof Long || o instanceof Boolean) {
					String value = o.toString();
					map.put(key, value);
				} else if (o instanceof JSONObject) {
					map.put(key, getMapFromJsonObject((JSONObject) o));
				} else if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					ArrayList<String> list = new ArrayList<String>();
					ArrayList<HashMap<String,Object>> list1 = new ArrayList<HashMap<String,Object>>();
					// flag is rewritten for each element, so the last element decides which list
					// is stored. For example, [5, {...}] stores a one-map list and drops 5, while
					// [{...}, 5] stores ["5"]. An empty array stores an empty string list.
					boolean flag = true;
					int len = arr.length();
					if (len > 0) {
						for (int i = 0 ; i < len ; i++) {
							if (arr.get(i) instanceof JSONObject) {
								flag = false;
								JSONObject	child = arr.getJSONObject(i);
								list1.add(getMapFromJsonObject(child));
							} else {
								list.add(arr.get(i) + "");
								flag = true;
							}
						}
						
					}
					if (flag) {
						map.put(key, list);
					} else {
						map.put(key, list1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Keeps only top-level String and integer (Integer or Long) values, plus arrays of objects. A
	 * non-object array element throws outside the loop, so the map built so far is returned.
	 */
	public static HashMap<String, Object> parseJson(String text) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(text);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object o = jsonObject.get(key);
				if (o instanceof String || o instanceof Integer || o instanceof Long) {
					String value = o.toString();
					result.put(key, value);
				} else if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
					int len = arr.length();
					if (len > 0) {
						for (int i = 0 ; i < len ; i++) {
							JSONObject	child = arr.getJSONObject(i);
							list.add(getMapFromJsonObject(child));
						}
					}
					result.put(key, list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Works like parseJson but also keeps Boolean and Double values as strings and top-level
	 * objects as maps; JSONObject.NULL is still dropped. An array with a non-object element throws
	 * from getJSONObject, which ends the loop with only the keys read so far.
	 */
	public static HashMap<String, Object> parseJsonFinal(String text) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(text);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object o = jsonObject.get(key);
				if (o instanceof String || o instanceof Integer || o instanceof Long || o instanceof Boolean || o instanceof Double  ) {
					String value = o.toString();
					result.put(key, value);
				} else if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
					int len = arr.length();
					if (len > 0) {
						for (int i = 0 ; i < len ; i++) {
							JSONObject	child = arr.getJSONObject(i);
							list.add(getMapFromJsonObject(child));
						}
					}
					result.put(key, list);
				}else if(o instanceof JSONObject){
					result.put(key, getMapFromJsonObject((JSONObject) o));
				}else if(o instanceof Object[]){}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Each value goes through getString, so each key maps to text. The first JSONException ends
	 * the loop and returns the pairs read so far.
	 */
	public static HashMap<String, String> parseJsonOnlyString(String text) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(text);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = jsonObject.getString(key);
				result.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getJsonForSearch(String type){
		if(TextUtil.getText(type).length()==0){
			return "";
		}
		StringBuilder json = new StringBuilder();
		String[] typestr =	type.split(",");
		return "";
	}

	/**
	 * Builds {"search":[...]} with one type/value object per entry, taking the type code from the
	 * key's SearchEnum name (ADDRESS gives 1 through REWARD 6, other constants an empty type). A
	 * key that is not a SearchEnum name makes valueOf throw IllegalArgumentException out of this
	 * method. Null or empty data returns an empty string.
	 */
	public static String getSearchJson(HashMap<String, Object> data, CenterTextView tv,final JobsListener.OnClearListener onClearListener) {
		String result = "";
		if (data != null) {
			Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
			StringBuilder builder = new StringBuilder();
			StringBuilder key_builder = new StringBuilder();
			int len = data.size();
			if (len != 0) {
				String head = "{\"search\":[";
				String foot = "]}";
				builder.append(head);
				String type = "";
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					Tools.Log("key="+entry.getKey()+" value="+entry.getValue());
					// The values are also joined into display text. For values A then B the text
					// is A|B, and for an empty value then B it is just B.
					key_builder.append(entry.getValue());
				
					switch(EnumUtil.SearchEnum.valueOf(entry.getKey())){
						case  ADDRESS:
							type= "1";
							break;
						case INDUSTRY:
							type = "2";
							break;
						case CLASS:
							type = "3";
							break;
						case TAG:
							type = "4";
							break;
						case SALARY:
							type = "5";
						    break;
						case REWARD:
						    type = "6";
							break;
						default:
							break;
						}
				
					// A null value is written as the text null, both here and in the display text.
					String s = "{\"type\":\""+ type +"\",\"value\":\"" + entry.getValue() + "\"}";
					builder.append(s);
					// len counts the entries still to write, so the comma and the bar are added
					// after each entry but the last, and the bar only when TextUtil.getText gives
					// that value a non-empty length.
					if (len > 1) {
						
						if(TextUtil.getText(entry.getValue()).length()>0){
							key_builder.append("|");
						}
						builder.append(",");
					}
					len--;
					type="";
				}
				builder.append(foot);
				result = builder.toString();
				if (tv != null) {
					String search_str = key_builder.toString().trim();
					Tools.Log("search_str="+search_str);
					// With no usable display text the view goes back to its search placeholder and
					// the method returns an empty string, dropping the JSON built above.
					if(search_str.trim().equals("null") || search_str.length()==0){
						tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
						tv.setGravity(Gravity.LEFT);
						tv.setText(tv.getContext().getResources().getString(R.string.post_search));
						return "";
					}
					if(search_str.startsWith("|")){
						search_str = search_str.substring(1);
					}
					tv.setText(search_str);
					tv.setGravity(Gravity.CENTER);
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_remove, 0);
					tv.setDeleteDrawable(R.drawable.ic_search_remove,onClearListener);
				}
				Tools.Log("search_json="+result);
			}
		}
		return result;
	}

	/**
	 * Writes one object per map with its friendId, nickname and headphoto values in quotes, and a
	 * missing key is written as null by string concatenation. An empty list gives {result:[]}, and
	 * a null list gives an empty string.
	 */
	public static String parseStringToJson( ArrayList<HashMap<String, Object>> data){
		if(data==null){
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("{result:[");
		int len = data.size();
		for(int i=0;i<len;i++){
			HashMap<String, Object> map = data.get(i);
			if(i>0) builder.append(",");
			builder.append("{\"friendId\":\""+map.get("friendId")+"\",");
			builder.append("\"nickname\":\""+map.get("nickname")+"\",");
			builder.append("\"headphoto\":\""+map.get("headphoto")+"\"}");
		}

		builder.append("]}");
		return builder.toString();
	}
}
