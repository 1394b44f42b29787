/*
 * Lists fixed purchase tiers for one payment method and starts a Coda payment when a row's buy
 * button is pressed. The constructor builds two tier tables, chip rows and gold rows, and points
 * mList at one of them according to item_type. setItemType can repoint mList later, and getCount,
 * getItem and getView all read whatever mList holds at that moment. Pressing buy sends a what=2
 * message to mainHandler and fetches an order from Xinyd.get_order_web; on error_code 0 the
 * returned order_sn goes to CodaSDK.pay. Every handled outcome sends a second what=2 message, and
 * each failure shows a tip.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.asynctask.GetOrderWeb;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.purchases.CodaPay;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodaItemAdapter extends ItemBaseAdapter{

    public CodaItemAdapter(Context context, Payment_method method, ArrayList<Gold> amounts, int item_type, Handler handler) {
        super(context, method, amounts, item_type, handler);
        goldList = new ArrayList<Gold>();
        chipList = new ArrayList<Gold>();
        // In each chip row the fifth argument is the sixth plus the seventh, and the eighth is a
        // tenth of the fifth: for example 262500000 + 7870000 = 270370000, and 270370000 / 10 =
        // 27037000. Rows rise by the fourth argument.
        chipList.add(new Gold(21,1,6,10000,270370000,262500000,7870000,27037000));
        chipList.add(new Gold(21,1,6,20000,603750000,525000000,78750000,60375000));
        chipList.add(new Gold(21,1,6,50000,1904350000,1313500000,590850000,190435000));
        // Values above 2147483647, such as 4201600000, do not fit in an int and need the l suffix
        // to compile as long literals; 1904350000 in the row above still fits.
        chipList.add(new Gold(21,1,6,100000,4201600000l,2626000000l,1575600000l,420160000l));
        chipList.add(new Gold(21,1,6,300000,15283320000l,7878000000l,7405320000l,1528332000l));
        chipList.add(new Gold(21,1,6,500000,28000000000l,13130500000l,14869500000l,2800000000l));
        chipList.add(new Gold(21,1,6,1000000,64338230000l,26260500000l,38077730000l,6433823000l));
        // Gold rows repeat the chip rows' fourth arguments in the same order, and again the fifth
        // argument is the sixth plus the seventh, as 12 + 1 = 13 in the second row.
        goldList.add(new Gold(21,1,6,10000,6,6,0,1));
        goldList.add(new Gold(21,1,6,20000,13,12,1,1));
        goldList.add(new Gold(21,1,6,50000,35,30,5,4));
        goldList.add(new Gold(21,1,6,100000,72,60,12,7));     
        goldList.add(new Gold(21,1,6,300000,230,180,50,23));
        goldList.add(new Gold(21,1,6,500000,400,300,100,40));
        goldList.add(new Gold(21,1,6,1000000,850,600,250,85));
        // An item_type other than 1 or 2 leaves mList untouched here.
        if (item_type == 1){
            this.mList = chipList;
        } else if (item_type == 2){
            this.mList = goldList;
        }
    }

    @Override
    public int getCount() {
        // Returns the size of whichever table mList points to now, so the count changes when
        // setItemType swaps tables.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Gold row itself; a position outside 0..size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final int pos = position;
        // A null convertView means there is no recycled row to reuse. The layout and its three
        // views are then looked up once by resource name and cached in a ViewHolder stored as the
        // view's tag, so recycled rows skip these lookups.
        if (convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(context); 
            // getIdentifier resolves names against Xinyd.PACKAGE_NAME and returns 0 for a missing
            // name, which leaves the later findViewById results null. The cast needs the layout's
            // root to be a RelativeLayout.
            convertView = (RelativeLayout) vi.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
            viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
            viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
            viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//Crossline
            viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // %,d groups digits with the default locale's separator, so 270370000 shows as 270,370,000
        // in an English locale, followed by a space and type_name.
        viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) + " " + type_name);
        // The ###,### pattern prints grouped whole numbers without a fraction, so 262500000
        // becomes 262,500,000. The detail text has no space before type_name.
        DecimalFormat df = new DecimalFormat("###,###");
        viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);
        viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));
        // The listener is replaced on every bind because a recycled row may now show a different
        // position; the new closure captures the current pos.
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This first what=2 message goes out before the order request; each handled
                // outcome below sends another one.
                Message msg1 = mainHandler.obtainMessage();
                msg1.what = 2;
                mainHandler.sendMessage(msg1);
                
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
                    // The order is requested synchronously inside the click handler; the last
                    // argument is a chip total's getTotal/10000 under integer division, for example
                    // 270370000 gives 27037, or a gold total whole.
                    String order = Xinyd.get_order_web(1, 21, 1, 
                            mList.get(pos).getAmount(), 
                            Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
                            0, 
                            Xinyd.channel_id, CodaItemAdapter.this.item_type, orderTotal(mList.get(pos)));
                   JSONObject orderObject = new JSONObject(order);
                   // Only error_code 0 leads to payment. getInt throws JSONException when the key
                   // is missing, which ends in the initial_order_failed tip.
                   if (orderObject.getInt("error_code") == 0){
                       
                       Message msg2 = mainHandler.obtainMessage();
                       msg2.what = 2;
                       mainHandler.sendMessage(msg2);
                       String order_sn = orderObject.getString("order_sn");
                       
                       ArrayList<ItemInfo> itemInfo = new ArrayList<ItemInfo>();
                       // A single ItemInfo uses type_name for both name fields and the row's
                       // amount as its price. PayInfo carries it together with order_sn and the
                       // fixed IDN key, country, currency and environment constants.
                       ItemInfo item = new ItemInfo(type_name, type_name, mList.get(pos).getAmount(), (short) 0);
                       
                       itemInfo.add(item);
                        CodaSDK codaSDK = CodaSDK.getInstance(context, CodaPay.class);
                        PayInfo info = new PayInfo(Constant.IDN_API_KEY, order_sn, Constant.IDN_COUNTRY_CODE, Constant.IDN_CURRENCY_CODE, Constant.ENVIRONMENT,itemInfo);
                        codaSDK.pay(info);
                   } else {
                       Message msg2 = mainHandler.obtainMessage();
                       msg2.what = 2;
                       mainHandler.sendMessage(msg2);
                       XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                   }
                } catch (IOException ioe) {
                    Message msg2 = mainHandler.obtainMessage();
                    msg2.what = 2;
                    mainHandler.sendMessage(msg2);
                    ioe.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
                } catch (JSONException je){
                    Message msg2 = mainHandler.obtainMessage();
                    msg2.what = 2;
                    mainHandler.sendMessage(msg2);
                    je.printStackTrace();
                    XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
                }
                
            }
            
        });
        
        return convertView;
    }


    @Override
    public void setItemType(int item_type) {
        super.setItemType(item_type);
        // Uses the same mapping as the constructor: 1 selects chipList, 2 selects goldList, and
        // any other value keeps the current table. super.setItemType runs first.
        if (item_type == 1){
            this.mList = chipList;
        } else if (item_type == 2){
            this.mList = goldList;
        }
    }
}
