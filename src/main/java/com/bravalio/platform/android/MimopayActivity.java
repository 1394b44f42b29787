/*
 * Shows nine payment-channel rows and starts a Mimopay top-up for the row that is tapped.
 * init_click ties each row to its position in a fixed array. initMimopay maps that position to a
 * channel call on a new Mimopay instance, built from the current user id, the "productId" launch
 * extra and keys from Merchant.get. The close button finishes the activity, and the lifecycle
 * overrides only call the superclass.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.util.ArrayList;

public class MimopayActivity extends Activity{

	/**
	 * Set to this activity in onCreate and passed to each Mimopay instance.
	 */
	private Context context;
	
	private Button closeButton;
	
	
	/**
	 * Row views found by id in onCreate; their order in the array in init_click decides which
	 * channel each row starts.
	 */
	private RelativeLayout smartfren;
	private RelativeLayout sevelin;
	private RelativeLayout atm;
	private RelativeLayout bca;
	private RelativeLayout bersama;
	private RelativeLayout upoint;
	private RelativeLayout xl;
	private RelativeLayout xlairtime;
	private RelativeLayout xlhrn;
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("mimopay", "layout", Xinyd.PACKAGE_NAME));
		closeButton = (Button)findViewById(getResources().getIdentifier("mimo_close", "id", Xinyd.PACKAGE_NAME));
		context = this;
		
		
		smartfren = (RelativeLayout) (findViewById(getResources().getIdentifier("smartfren", "id", Xinyd.PACKAGE_NAME)));
		sevelin = (RelativeLayout) (findViewById(getResources().getIdentifier("sevelin", "id", Xinyd.PACKAGE_NAME)));
		atm = (RelativeLayout) (findViewById(getResources().getIdentifier("atm", "id", Xinyd.PACKAGE_NAME)));
		bca = (RelativeLayout) (findViewById(getResources().getIdentifier("bca", "id", Xinyd.PACKAGE_NAME)));
		bersama = (RelativeLayout) (findViewById(getResources().getIdentifier("bersama", "id", Xinyd.PACKAGE_NAME)));
		upoint = (RelativeLayout) (findViewById(getResources().getIdentifier("upoint", "id", Xinyd.PACKAGE_NAME)));
		xl = (RelativeLayout) (findViewById(getResources().getIdentifier("xl", "id", Xinyd.PACKAGE_NAME)));
		xlairtime = (RelativeLayout) (findViewById(getResources().getIdentifier("xlairtime", "id", Xinyd.PACKAGE_NAME)));
		xlhrn = (RelativeLayout) (findViewById(getResources().getIdentifier("xlhrn", "id", Xinyd.PACKAGE_NAME)));
		
		// Must run after the findViewById calls above, because it attaches listeners to those
		// views.
		init_click();

	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	protected void init_click(){
		// The array position becomes the paymentid passed to initMimopay: smartfren is 0 and so on
		// up to xlhrn at 8.
		RelativeLayout[] rows = { smartfren, sevelin, atm, bca, bersama, upoint, xl, xlairtime, xlhrn };
		for (int i = 0; i < rows.length; i++) {
			// Copied into a final local so the anonymous listener can capture this row's position.
			final int index = i;
			rows[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "productId" is read from the intent at tap time; if the extra is missing,
					// null is passed.
					initMimopay(index, getIntent().getStringExtra("productId"));
				}
			});
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Null until the first successful tap; each later tap replaces it with a new instance.
	 */
	Mimopay mMimopay = null;
	MimopayInterface mimopayInterface = new MimopayInterface() {

		@Override
		public void onReturn(String transactionID, ArrayList<String> urls) {
			
		}

	
	};
	
	
	 /**
	  * Builds a Mimopay client for the current user and product, then starts the channel chosen by
	  * paymentid. Nothing starts if either key lookup fails. For example, tapping the bca row
	  * gives paymentid 3 and calls executeATMs("atm_bca").
	  */
	 private void initMimopay(int paymentid, String productId)
     {

		 String Payment_ID = "MERCHANT_ID_PLACEHOLDER";
		 String ProductName = "coin";
		 String mStagingKey = null;
		 String mProductionKey = null;
		 // If the first Merchant.get throws, neither key is set; if only the second throws, the
		 // first key is set and the second stays null.
		 try {
			 mStagingKey = Merchant.get(true, "XaLysKu5bB2fOT57JCUKdQ==");
			 mProductionKey = Merchant.get(false, "U47q8laNdUH+lTchODT7JQ==");
			} catch (Exception e) {
				e.printStackTrace();
			}
		 String mCurrency = "IDR";

		 if (mStagingKey != null && mProductionKey != null) {
			 
			 
			 // Reads Xinyd.XYD_USER_ENTITY, so a user must already be set, as LoginActivity does
			 // after a successful registration.
			 mMimopay=  new Mimopay(context, Xinyd.XYD_USER_ENTITY.getUser_id(), Payment_ID , ProductName, productId, mStagingKey, mProductionKey, mCurrency, mimopayInterface) ;
			 mMimopay.enableLog(true);
			 mMimopay.enableGateway(true);

			 
			 switch (paymentid) {
	            case 0:
	            	//smartfren
	            	 mMimopay.executeTopup("smartfren");
	            	break;

	            case 1:
	            	//sevelin
	            	 mMimopay.executeTopup("sevelin");
	            	break;

	            case 2:
	            	//ATM
	            	 mMimopay.executeATMs();
	                 break;

	            case 3:
	            	//ATM BCA
	            	 mMimopay.executeATMs("atm_bca");
	            	break;
           
	            case 4:
	            	//ATM BERSAMA
	            	 mMimopay.executeATMs("atm_bersama");
	                 break;

	            case 5:
	            	//UPOINT
	            	 mMimopay.executeUPointAirtime();
	                 break;

	            case 6:
	            	//XL
	            	 mMimopay.executeXL();
	                 break;

	            case 7:
	            	//XL AIRTIME
	            	 mMimopay.executeXLAirtime();
	                 break;

	            case 8:
	            	//XL HRN
	            	 mMimopay.executeXLHrn();
	                 break;



	            // Positions outside 0 to 8 start nothing; init_click only produces values from 0
	            // to 8.
	            default:
	                break;
	        }
			 

		 }
     }

	
}
