/*
 * Runs an order request off the main thread: the first parameter map's string values are parsed
 * into numbers and passed to Xinyd.get_order_web, and the response string becomes the task result.
 */
package com.bravalio.platform.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bravalio.platform.android.Xinyd;

import java.io.IOException;
import java.util.Map;

public class GetOrderWeb extends AsyncTask<Map<String,String>, Integer, String>{
	private Context context;
	
	public GetOrderWeb(Context context){
		this.context = context;
	}
	

	@Override
	protected String doInBackground(Map<String, String>... params) {
		// Only the first map is read; a missing or non-numeric value makes the parse throw before
		// any request is made.
		Map<String, String> param = params[0];
		Log.i("ansytask", "execute");
		String response = null;
		try {
			response = Xinyd.get_order_web(Integer.parseInt(param.get("server_id")),
					Integer.parseInt(param.get("pay_type_id")),
					Integer.parseInt(param.get("method_id")),
					Double.parseDouble(param.get("pay_amount")),
					param.get("currency_name"),
					Integer.parseInt(param.get("need_initial")),
					Integer.parseInt(param.get("sdk_id")),
					Integer.parseInt(param.get("item_type")),
					Long.parseLong(param.get("total")));
		} catch (IOException e) {
			// An IOException leaves response null, so the task result is null.
			e.printStackTrace();
		}
		return response;
	}

}
