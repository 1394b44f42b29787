/*
 * Lists fixed purchase tiers and, when a row's buy button is pressed, requests an order from
 * Xinyd.get_order_web. The response's initial_res value is handed to the hosting PurchaseActivity
 * through unipinChange. The constructor fills chip and gold tables and picks one for mList from
 * item_type; setItemType swaps it later, and getView binds each row from whatever mList holds. The
 * order call runs inside the click handler, and a nonzero error_code, an IOException or a
 * JSONException each end in a tip.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.asynctask.GetOrderWeb;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GVItemAdapter extends ItemBaseAdapter{

    public GVItemAdapter(Context context, Payment_method method, ArrayList<Gold> amounts, int item_type, Handler handler) {
        super(context, method, amounts, item_type,handler);
        goldList = new ArrayList<Gold>();
        chipList = new ArrayList<Gold>();
        // In each chip row the fifth argument is the sixth plus the seventh, as 262500000 +
        // 7870000 = 270370000. Values above 2147483647 need the l suffix to compile as long
        // literals.
        chipList.add(new Gold(19,1,6,10000,270370000,262500000,7870000,27037000));
        chipList.add(new Gold(19,1,6,50000,1904350000,1313500000,590850000,190435000));
        chipList.add(new Gold(19,1,6,100000,4201600000l,2626000000l,1575600000l,420160000l));
        chipList.add(new Gold(19,1,6,200000,9733500000l,5252000000l,4481500000l,973350000l));
        chipList.add(new Gold(19,1,6,500000,28000000000l,13130500000l,14869500000l,2800000000l));
        chipList.add(new Gold(19,1,6,1000000,64338230000l,26260500000l,38077730000l,6433823000l));
        // Gold rows follow the chip rows' fourth arguments in the same order, from 10000 up to
        // 1000000.
        goldList.add(new Gold(19,1,6,10000,6,6,12,7));
        goldList.add(new Gold(19,1,6,50000,35,30,5,4));
        goldList.add(new Gold(19,1,6,100000,72,60,12,7));
        goldList.add(new Gold(19,1,6,200000,150,120,30,15));
        goldList.add(new Gold(19,1,6,500000,400,300,100,40));
        goldList.add(new Gold(19,1,6,1000000,850,600,250,85));
        
        // 1 selects chipList and 2 selects goldList; any other item_type leaves mList untouched
        // here.
        if (item_type == 1){
            this.mList = chipList;
        } else if (item_type == 2){
            this.mList = goldList;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final int pos = position;
        // The row layout and its views are looked up by resource name only when no recycled view
        // exists, then cached in a ViewHolder on the view's tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(context); 
            convertView = (RelativeLayout) vi.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
            viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
            viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
            // setFlags replaces the paint's flags with the strike-through flag alone.
            viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//Crossline
            viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // %,d groups digits by the default locale, so 270370000 shows as 270,370,000 in an English
        // locale before a space and type_name.
        viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) + " " + type_name);
        DecimalFormat df = new DecimalFormat("###,###");
        viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);
        viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));
        // The listener is rebound on every call so that a recycled row acts on its current
        // position.
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new GetOrderWeb(context);
                int server_id = 1;
                Map<String,String> params = new HashMap<String, String>();
                
                params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
                params.put("method_id", String.valueOf(method.getPay_method_id()));
                params.put("pay_amount", String.valueOf(mList.get(pos).getAmount()));
                params.put("server_id", String.valueOf(server_id));
                params.put("currency_name", "IDR");
                params.put("need_initial", String.valueOf(0));
                params.put("sdk_id", String.valueOf(2));
                try{
                    // The fourth argument from the end is 1 here, where the Coda adapter passes 0;
                    // a chip total is getTotal/10000, which truncates; a gold total is sent whole.
                    String order = Xinyd.get_order_web(1, 19, 1, 
                            mList.get(pos).getAmount(), 
                            Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
                            1, 
                            Xinyd.channel_id, GVItemAdapter.this.item_type, orderTotal(mList.get(pos)));
                   JSONObject orderObject = new JSONObject(order);
                   // On error_code 0 the order number is read but not kept. getString still throws
                   // JSONException when order_sn is absent, which sends that response to the
                   // initial_order_failed tip.
                   if (orderObject.getInt("error_code") == 0){
                       orderObject.getString("order_sn");
                       // Unlike getString, optString does not throw when initial_res is missing,
                       // so such a response still reaches unipinChange. The cast requires the
                       // adapter's context to be a PurchaseActivity.
                       String redirect_url = orderObject.optString("initial_res");
                       ((PurchaseActivity) context).unipinChange(redirect_url);
                   } else {
                       XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                   }
                } catch (IOException ioe) {
                    // An IOException from the order call is reported as a network problem, while a
                    // JSON failure below reports that the order could not be started.
                    ioe.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
                } catch (JSONException je){
                    je.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                }
                
            }
            
        });
        
        return convertView;
    }


    @Override
    public void setItemType(int item_type) {
        // Uses the constructor's mapping, after super.setItemType: 1 selects chipList, 2 selects
        // goldList, and any other value keeps the current table.
        super.setItemType(item_type);
        if (item_type == 1){
            this.mList = chipList;
        } else if (item_type == 2){
            this.mList = goldList;
        }
    }
    
}
