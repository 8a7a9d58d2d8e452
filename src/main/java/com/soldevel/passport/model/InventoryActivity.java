/*
 * Shows a full-screen list of items for sale and starts a purchase when a row's pay button is
 * tapped. onCreate reads the server id and mark from the intent extras. It builds product ids from
 * the comma-separated PassportHelper.m_products and asks CometPassport for their details. The
 * callback hands those details to initData, which fills mDataList, attaches the adapter and sets
 * up the extra buttons. Static fields hold the order context and the click throttle. The
 * constructor, onStart and onResume each store this activity in CometOptions.appActivity. The back
 * key and the top button both report the payment as cancelled using mark.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends Activity
{
	/**
	 * One row's data, filled by initData: mGet is the displayed title, mPay the displayed price,
	 * mTag the sku sent to the purchase call, mPrice the amount and mCur the currency.
	 */
	public class ChargeBean
	{
		public String mGet = null;
		public String mPay = null;
		public String mTag = null;
		public Number mPrice = null;
		public String mCur = null;
		
		public ChargeBean(String get, String pay, String tag, Number price, String cur)
		{
			mGet = get;
			mPay = pay;
			mTag = tag;
			mPrice = price;
			mCur = cur;
		}
	}
	
	class ChargeListAdapter extends BaseAdapter
	{
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the id lookups.
		 */
		class Holder
		{
		    public ImageView mIcon;
		    public TextView mGetTv;
		    public TextView mPayTv;
		    public ImageView mPayBtn;
		}
		
		private OnClickListener mOnClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Time is in whole seconds. lastClick is static, so the 15-second window spans
				// every instance. For example, with lastClick at 100, a click at 110 is ignored
				// and a click at 115 goes through and becomes the new lastClick.
				long now = System.currentTimeMillis()/1000;
				if(now - lastClick < 15)
				{
					return;
				}
				lastClick = now;
				
				// getView stores the row position in the tag, so this is the index into mDataList.
				int index = (Integer) v.getTag();
				ChargeBean bean = mDataList.get(index);
				if(bean != null)
				{
					Log.d("m_pay_delegete", bean.mTag);
					Log.d("m_pay_delegete", ""+bean.mPrice);
					Log.d("m_pay_delegete", bean.mCur);
					PassportHelper p = PassportHelper.model(CometOptions.appActivity);
					// Starts the purchase for the row's sku with the current svrID and mark,
					// passing PassportHelper's delegate along.
					SDKTxwyPassportEx.passportGooglePay(
							InventoryActivity.this, svrID, bean.mTag,mark,p.m_passport_delegete);
				}
			}
		};
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder;
			if (convertView == null) 
			{
				// Layout and ids are looked up by name at run time, so a missing resource name
				// resolves to 0 instead of failing to compile.
				convertView = LayoutInflater.from(InventoryActivity.this).inflate(
						getIdentifier("layout_list_item", "layout"),null);
				holder = new Holder();
				
				holder.mIcon = (ImageView) convertView.findViewById(getIdentifier("pay_icon_id","id"));
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("pay_get_id","id"));
				holder.mPayTv = (TextView) convertView.findViewById(getIdentifier("pay_pay_id","id"));
				holder.mPayBtn = (ImageView) convertView.findViewById(getIdentifier("pay_btn_id","id"));
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			
			ChargeBean bean = mDataList.get(position);
			
			holder.mGetTv.setText(bean.mGet);
			holder.mPayTv.setText(bean.mPay);
			holder.mPayBtn.setOnClickListener(mOnClickListener);
			// The tag is reset on every bind because a recycled view still carries the position of
			// the row it showed before.
			holder.mPayBtn.setTag(position);
		return convertView;
		}	
	}

	private ImageView mTopBtn = null;
	private ListView mChargeList = null;
	private List<ChargeBean> mDataList = null;

	/**
	 * Registers itself in CometOptions as soon as it is constructed, before onCreate runs.
	 */
	public InventoryActivity()
	{
		CometOptions.appActivity = this;
		CometOptions.inventoryActivity = this;
	}
			
	/**
	 * Reports the cancellation with the current mark, then closes the screen.
	 */
	private OnClickListener mTopBtnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			CometPassport.model().passportPayCancelled(mark);
		    finish();
		}
	};

	/**
	 * Re-reads the extras into the statics, including golds, totalfee and level, which only this
	 * handler sets, and starts the third-party payment. Missing int or double extras read as 0.
	 */
	private OnClickListener mOtherBtnClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			Bundle bundle = getIntent().getExtras();
			svrID = bundle.getString("svrId");
			mark = bundle.getString("mark");
            golds = new Integer(bundle.getInt("golds"));
            totalfee = new Double(bundle.getDouble("totalfee"));
            level = new Integer(bundle.getInt("level"));

            PassportHelper p = PassportHelper.model(CometOptions.appActivity);
            CometPassport.model().passportThirdPay(CometOptions.appActivity,svrID,golds,totalfee,mark,level,p.m_passport_delegete);
		}
	};
	
	private ImageButton mOtherBtn;
	private View findView(String name, String type)
	{
		return findViewById(getIdentifier(name,type));
	}
	
	private int getIdentifier(String name, String type)
	{
		// Returns 0 when no resource of that name and type exists in this package.
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * Splits the configured product list on commas and drops empty entries, so "a,,b" gives [a,
	 * b].
	 */
	private List<String> getInventory()
	{
		PassportHelper p = 	PassportHelper.model(CometOptions.appActivity);

		String[] products = p.m_products.split(",");

		Log.e("products", PassportHelper.model(CometOptions.appActivity).m_products);
		List<String> inventory = new ArrayList<String>();
		for(int i = 0;i < products.length; i++)
		{
			if (!products[i].isEmpty())
				inventory.add(products[i]);
		}
		if (inventory.isEmpty()) {
			inventory = new ArrayList<String>();
		}
		return inventory;
	}
	
	/**
	 * Each title must contain '(' because only the text before it is shown. The header, adapter
	 * and buttons are set up even when items is null, which leaves an empty list.
	 */
	private void initData(List<SkuDetails> items)
	{
		if(items != null)
		{
			for (int i = 1; i <= items.toArray().length;i++)
			{
				SkuDetails tpl = (SkuDetails)items.toArray()[i-1];
				if(tpl != null)
				{
					// Prices with ".00" after the first character lose their decimals at the first
					// dot, so "4.00" shows as "4" and "4.99" stays unchanged.
					if (tpl.getPrice().indexOf(".00") > 0) {
						mDataList.add(new ChargeBean(tpl.getTitle().substring(0,tpl.getTitle().indexOf("(")),
								tpl.getPrice().substring(0, tpl.getPrice().indexOf(".")),tpl.getSku(),Integer.valueOf(tpl.getAmount()),tpl.getCur()));
					}
					else
					{
						mDataList.add(new ChargeBean(tpl.getTitle().substring(0,tpl.getTitle().indexOf("(")),
								tpl.getPrice(),tpl.getSku(),Integer.valueOf(tpl.getAmount()),tpl.getCur()));
					}
				}
			}
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(getIdentifier("layout_list_header", "layout"), null);
		// The header is added before setAdapter, which older platform versions require.
		mChargeList.addHeaderView(view);
		mChargeList.setAdapter(new ChargeListAdapter());
		mTopBtn.setOnClickListener(mTopBtnClickListener);
		PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		// The other-pay button appears only when third-party pay is enabled (1) and the incoming
		// level is at least the configured threshold. Otherwise it is invisible but keeps its
		// space.
		if(p.m_third_pay == 1 && p.m_incoming_pay_level >= p.m_third_pay_level)
    	{
			mOtherBtn = (ImageButton) findView("other_pay_id","id");
			mOtherBtn.setVisibility(View.VISIBLE);
			mOtherBtn.setOnClickListener(mOtherBtnClickListener);
    	}
		else
		{
			mOtherBtn = (ImageButton) findView("other_pay_id","id");
			mOtherBtn.setVisibility(View.INVISIBLE);
		}
		// The two offer buttons become visible only when both the app id and the key are
		// non-empty.
		if (p.m_tapjoy_appid.isEmpty() || p.m_tapjoy_appkey.isEmpty())
		{

		}
		else
		{
			((ImageView)findView("topjoy_offer_btn","id")).setVisibility(View.VISIBLE);
			((ImageView)findView("topjoy_offer_adexchange_btn","id")).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must run after setContentView, since it looks the views up in the inflated layout.
	 */
	private void initView()
	{
		mTopBtn = (ImageView) findView("top_btn","id");
		mChargeList = (ListView) findView("center_list","id");
	}

	/**
	 * These are static, so each onCreate overwrites them and they outlive this instance.
	 */
	public static String mark;
	public static String svrID;
    public static Integer golds;
    public static Double totalfee;
    public static Integer level;
    // 解决极手机重复订单总是问题的办法
    // 是在 15秒内不能响应交易
    // 这样就避免了老支付提示的问题。
    public static long lastClick = 0;

    /**
     * Reads a saved pending order as JSON and offers to retry it. A missing key or bad JSON throws
     * JSONException, which is caught, so no dialog appears. On confirm, mark is rebuilt, for
     * example as "mis orderA1,s" for order "A1" and sku "s", and passed to missOrderPay.
     */
    public void checkOrder(final Activity activity)
    {
        String order = null;
        String currency = null;
        String amounts = null;
        String sku = null;
        try {
            JSONObject item = new JSONObject(CometPreferences.getOrder());
            order = item.getString("orderid").toString();
            currency = item.get("currency").toString();
            amounts = item.get("amounts").toString();
            sku = item.get("sku").toString();

            if(item != null)
            {
                String retry = CometOptions.appActivity.getString(getIdentifier("MSG_ORDER_RETRY","string"));
                // The retry text is filled with the amount first and the currency second,
                // formatted for CometOptions.lang.
                String message = String.format(CometOptions.lang, retry, amounts, currency);
                final String m_order = order;
                final String m_amounts = amounts;
                final String m_sku = sku;
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(getIdentifier("MSG_ORDER_TITLE","string")))
                        .setMessage(message)
                        .setPositiveButton(activity.getString(getIdentifier("MSG_CONFIRM","string")),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Log.e("order", m_order);
                                Log.e("amounts", m_amounts);
                                mark = String.format(CometOptions.lang, "mis order%s,%s", m_order, m_sku);
                                Log.e("mark", mark);
                                CometIabHelper.model().missOrderPay(m_sku,mark);
                            }
                        })
                        .setNegativeButton(activity.getString(getIdentifier("MSG_CANCEL","string")), new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond dismissing the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks CometPassport for the share flow only while the saved shared flag reads false.
     */
    public void checkShare(final Activity activity)
    {
        Boolean isShared = Boolean.valueOf(CometPreferences.getIsShared());
        if(!isShared)
        {
            CometPassport.model().getShare(svrID, activity);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results go to PassportIabHelper first, and the superclass sees only those it
		// did not handle.
		if (!PassportIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The language is set first because the share check below and the order dialog's
        // formatting read it.
        CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		setContentView(getIdentifier("layout_charge", "layout"));
		Advertise.tapjoyOnCreate(this);
        initView();
		Bundle bundle = getIntent().getExtras();
		svrID = bundle.getString("svrId");
		mark = bundle.getString("mark");
        List<String> inventory;
        inventory = getInventory();
		mDataList = new ArrayList<ChargeBean>();
		CometPassport.model().googleInventory(InventoryActivity.this,svrID,inventory,mark,new SDKTxwyPassportEx.InventoryDelegete(){
				@Override
				public void txwyDidInventory(final List<SkuDetails> items) {
					// Runs initData on the UI thread of CometIabHelper.m_ctx because it touches
					// views. The no-argument overload below calls initData(null) directly.
					CometIabHelper.m_ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initData(items);
						}
					});
				}
				@Override
				public void txwyDidInventory() {
					initData(null);
				}
		});

		// This compares references, so the share check is skipped only when lang is the
		// Locale.CHINA constant itself.
		if (CometOptions.lang != Locale.CHINA)
				checkShare(this);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of the back key reports cancellation, and the superclass's default
		// handling then follows.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			CometPassport.model().passportPayCancelled(mark);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();  // Always call the superclass method first
		// Re-registers this activity in CometOptions so helpers reached through
		// CometOptions.appActivity use the screen now in front.
		CometOptions.appActivity = this;
		PassportHelper p = PassportHelper.model(CometOptions.appActivity);
		if (p.m_tapjoy_appid.isEmpty() && p.m_tapjoy_appkey.isEmpty())
		{
        }
	}

	@Override
	protected void onStart() {
		// Registered before the superclass's onStart runs.
		CometOptions.appActivity = this;
		super.onStart();
	}
	
    @Override
    public void onStop() {
        super.onStop();
    }
	
    /**
     * Handlers for the offer buttons that initData reveals. The View parameter matches the
     * signature a layout click attribute requires.
     */
    public void onTapjoyOfferClick(View view) {
	    Advertise.onOffersClick();
	  }
	  
    public void onTapjoyOfferAdExchangClick(View view) {
  	    Advertise.model().getTapjoyPoints();
    }
}
