/*
 * Lists fixed purchase tiers and bills the chosen one through MOLPayment carrier billing. The
 * constructor fills chip and gold tables and then calls setItemType, which points mList at one of
 * them. getView binds each row from mList and gives its buy button a listener. Pressing buy sends
 * the tier's parameters through a GetOrderWeb task and blocks on its result. On error_code 0 the
 * returned order_sn and the tier's amount go to carrierBilling; a null result, a nonzero code or a
 * caught exception each end in a tip instead.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.asynctask.GetOrderWeb;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Easy2PayItemAdapter extends ItemBaseAdapter{

    /**
     * Like the other adapters, item_type 1 shows chipList and 2 shows goldList, through
     * setItemType.
     */
    public Easy2PayItemAdapter(Context context,Payment_method method,
            ArrayList<Gold> amounts, int item_type, Handler handler) {
        super(context,method, amounts, item_type, handler);
        goldList = new ArrayList<Gold>();
        chipList = new ArrayList<Gold>();
        // In each chip row the fifth argument is the sixth plus the seventh, and the eighth is a
        // tenth of the fifth: 1313500000 + 590850000 = 1904350000, then 190435000. Literals above
        // 2147483647 carry the l suffix so they compile as longs.
        chipList.add(new Gold(3,1,6,50000,1904350000,1313500000,590850000,190435000));
        chipList.add(new Gold(3,1,6,100000,4201600000l,2626000000l,1575600000l,420160000l));
        chipList.add(new Gold(3,1,6,200000,9733500000l,5252000000l,4481500000l,973350000l));
        chipList.add(new Gold(3,1,6,500000,28000000000l,13130500000l,14869500000l,2800000000l));
        chipList.add(new Gold(3,1,6,1000000,64338230000l,26260500000l,38077730000l,6433823000l));
        chipList.add(new Gold(3,1,6,2000000,151000000000l,51000000000l,100000000000l,15100000000l));
        chipList.add(new Gold(3,1,6,3000000,228000000000l,78781500000l,149218500000l,22800000000l));
        chipList.add(new Gold(3,1,6,4000000,304000000000l,105042000000l,198958000000l,30400000000l));
        chipList.add(new Gold(3,1,6,5000000,380000000000l,131302500000l,248697500000l,38000000000l));
        // Gold rows mirror the chip rows' fourth arguments one to one. The top three rows have 0
        // as the seventh argument, so the fifth equals the sixth, as in 1800 = 1800 + 0.
        goldList.add(new Gold(3,1,6,50000,35,30,5,4));
        goldList.add(new Gold(3,1,6,100000,72,60,12,7));
        goldList.add(new Gold(3,1,6,200000,150,120,30,15));
        goldList.add(new Gold(3,1,6,500000,400,300,100,40));
        goldList.add(new Gold(3,1,6,1000000,850,600,250,85));
        goldList.add(new Gold(3,1,6,2000000,1800,1200,600,180));
        goldList.add(new Gold(3,1,6,3000000,1800,1800,0,180));
        goldList.add(new Gold(3,1,6,4000000,2400,2400,0,240));
        goldList.add(new Gold(3,1,6,5000000,3000,3000,0,300));
        // This call comes only after both tables exist, because setItemType copies chipList or
        // goldList into mList and would otherwise store null.
        setItemType(item_type);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final int pos = position;
        if (convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(context); 
            convertView = (RelativeLayout) vi.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
            viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
            viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
            // OR-ing in the strike-through flag keeps whatever flags the paint already had while
            // crossing out the detail text.
            viewHolder.detail.getPaint().setFlags(viewHolder.detail.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Crossline
            viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // No space separates the total from type_name here, unlike some of the other adapters.
        viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) + type_name);
        // getBasic is appended without grouping, so a value of 1313500000 prints as 1313500000,
        // directly followed by type_name.
        viewHolder.detail.setText(mList.get(pos).getBasic() + type_name);
        // %,f needs getAmount to return a float or double, otherwise format throws
        // IllegalFormatConversionException. With a double it prints six decimals, so 50000.0 shows
        // as 50,000.000000 in an English locale.
        viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + String.format("%,f", mList.get(position).getAmount()));
        // The listener is rebound on every call because a recycled row may now stand for a
        // different position.
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                GetOrderWeb order_task = new GetOrderWeb(context);
                int server_id = 1;
                Map<String,String> params = new HashMap<String, String>();
                
                params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
                params.put("method_id", String.valueOf(method.getPay_method_id()));
                // pay_amount is sent as 0, while the currency, item_type and total travel under
                // separate keys. item_type here is the adapter's field, so it follows setItemType.
                params.put("pay_amount", String.valueOf(0));
                params.put("server_id", String.valueOf(server_id));
                params.put("currency_name", Constant.CURRENCY_NAME[mList.get(pos).getCurrency()]);
                params.put("need_initial", String.valueOf(0));
                params.put("sdk_id", String.valueOf(2));
                params.put("item_type", String.valueOf(item_type));
                params.put("total", String.valueOf(orderTotal(mList.get(pos))));
                // get() blocks the calling thread until the task finishes. An interruption shows
                // ensure_network, while a failure inside the task (ExecutionException) or
                // malformed JSON shows initial_order_failed.
                try{
                   // A null result (the request failed) asks for the network; a response without
                   // error_code ends in JSONException and a tip.
                   String orderString = order_task.execute(params).get();
                   if (orderString == null) {
                       XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
                       return;
                   }
                   JSONObject order = new JSONObject(orderString);
                   int error_code = order.getInt("error_code");
                   
                   if (error_code == 0){
                       String order_sn = order.getString("order_sn");
                       MOLPayment molpayment = new MOLPayment(context, "YOUR_MOL_APPLICATION_CODE", "YOUR_MOL_SECRET_KEY");
                       Bundle itemDetails = new Bundle();

                       // The server's order number is passed as referenceId. currencyCode is fixed
                       // to IDR whatever the row's currency index is.
                       itemDetails.putString("referenceId", order_sn);
                       
                       itemDetails.putString("currencyCode", "IDR");
                       itemDetails.putString("description", String.valueOf(mList.get(pos).getTotal()) + type_name);
                       itemDetails.putString("amount", String.valueOf(mList.get(pos).getAmount()));
                       // Xinyd.XYD_USER_ENTITY must be set before a purchase, since getUser_id is
                       // called on it directly.
                       itemDetails.putString("customerId", Xinyd.XYD_USER_ENTITY.getUser_id());

                       molpayment.carrierBilling(context, itemDetails, new PaymentListener() {

                           @Override
                           public void onBack(int arg0, Bundle returnBundle) {
                               // The listener only logs the returned bundle under the tag
                               // moleasy2pay; it changes no UI or order state.
                               Log.i("moleasy2pay", returnBundle.toString());
                               
                           }});
                   } else {
                       XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                   }
                } catch (InterruptedException e) {
                    
                    XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                }
                
            }
            
        });
        
        return convertView;
    }


    /**
     * As in the other adapters, item_type 1 selects chipList and 2 selects goldList.
     */
    @Override
    public void setItemType(int item_type) {
        // super.setItemType runs first; a value other than 1 or 2 leaves mList pointing at the
        // previous table.
        super.setItemType(item_type);
        if (item_type == 1){
            this.mList = chipList;
        } else if (item_type == 2){
            this.mList = goldList;
        }
    }
}
