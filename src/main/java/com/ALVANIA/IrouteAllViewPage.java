/*
 * Shows one country's running routes on a map page and lets the user pick one before moving on to
 * the detail page. onCreate picks the layout and background, reads the country from the intent
 * extras in ShowSelectCountry, places two or three route buttons from RedPointXY, then registers a
 * connection-lost receiver and builds the shared B7Reciver. Tapping a button runs showInfo, which
 * turns country plus button into a route number, gets the stored position through LastDistance and
 * GetLaseDistance, and fills the info panel. The chosen route is kept in routeNum and sectionMap;
 * next forwards sectionMap with the extras, back returns to the setting page, and both tear down
 * ConstantValue.b7 first.
 */
package com.ALVANIA;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ALVANIA.sqlite.IrouteDbAdapter;
import com.ALVANIA.turn.B7Reciver;

import java.text.NumberFormat;
import java.util.Locale;

public class IrouteAllViewPage extends ImageActivity {

	private static final String TAG = "IrouteAllViewPage";

	private Button point_a;
	private Button point_b;
	private Button point_c;
	private ImageView redTag;
	private ImageView info;
	private TextView info_fromto;
	private TextView info_routelenght;
	private TextView info_last;

	/**
	 * -1 until a route button is tapped; next does nothing while it stays -1, and showInfo sets it
	 * to the chosen route number.
	 */
	private int sectionMap = -1;
    /**
     * Route number of the last tapped button, written by showInfo before it calls LastDistance;
     * GetLaseDistance reads it to pick the route's length and point array, so that order must
     * hold.
     */
    private int routeNum = 0;

    private ImageView map;
    private ImageView iroute_title;
    ImageView logo;
	AbsoluteLayout al;
    AbsoluteLayout AL;
	MyApp app;

	/**
	 * Country code from the "map" extra, one of GERMANY through UK below; showInfo uses it to
	 * index countryIndex.
	 */
	private int MapType = 0;
	/**
	 * Intent extras, captured in ShowSelectCountry and passed on to the following page, with
	 * SECTION added in next; they also supply memberID for the database query.
	 */
	public Bundle DeliverData;

	public static final String Map = "map";
	public static final String SECTION = "section";

	private ConnectLostReceiver lost_receiver;
	private B7Reciver b7;

	/* 國家對應總頁上的圖片的索引 */
	private int[] countryIndex = { 0, 7, 4, 17, 9, 0, 2, 11, 13, 15 };
    /**
     * Country codes carried in the "map" extra; each value indexes countryIndex. For example, USA
     * = 3 gives first route 17 (Central Park), so its three buttons cover routes 17, 18 and 19.
     */
    public static final int GERMANY = 1;
	public static final int FRANCE = 2;
	public static final int USA = 3;
	public static final int ITALY = 4;
	public static final int AUSTRALIA = 5;
	public static final int BELGIUM = 6;
	public static final int RUSSIA = 7;
	public static final int SPAIN = 8;
	public static final int UK = 9;

	public static final int franceCC = 1;
	public static final int franceIS = 2;
	public static final int franceSP = 3;
	public static final int italyFT = 4;
	public static final int italyRR = 5;
	public static final int italyTC = 6;

	public static final int germany_1 = 0;
	public static final int germany_2 = 1;
	public static final int france_1 = 2;
	public static final int france_2 = 3;
	public static final int france_3 = 4;
	public static final int usa_1 = 5;
	public static final int usa_2 = 6;
	public static final int italy_1 = 7;
	public static final int italy_2 = 8;
	public static final int italy_3 = 9;
	public static final int australia_1 = 10;
	public static final int australia_2 = 11;
	public static final int belgium_1 = 12;
	public static final int belgium_2 = 13;
	public static final int russia_1 = 14;
	public static final int russia_2 = 15;
	public static final int spain_1 = 16;
	public static final int spain_2 = 17;
	public static final int uk_1 = 18;
	public static final int uk_2 = 19;

	/**
	 * Route numbers in alphabetical country order. countryIndex, the RedPointXY pairs,
	 * totallength, the resource groups in GetLaseDistance and the name and length arrays in
	 * showInfo all follow this order, so a new route must be added to each of them at the same
	 * position.
	 */
	public static final int australia_centenial = 0;
	public static final int australia_rose_bay = 1;
	public static final int belgium_city_run = 2;
	public static final int belgium_half_marathon = 3;
	public static final int france_river_seine = 4;
	public static final int france_cap_ferrat = 5;
	public static final int france_les_quais = 6;
	public static final int germany_tiergarden = 7;
	public static final int germany_theresienwiese = 8;
	public static final int italy_leonardo_da_dinci = 9;
	public static final int italy_parco_sempione = 10;
	public static final int russia_kremlin_circle = 11;
	public static final int russia_komendantskiy = 12;
	public static final int spain_la_preciados = 13;
	public static final int spain_pte_aragon = 14;
	public static final int uk_city = 15;
	public static final int uk_half_marathon = 16;
	public static final int usa_central_park = 17;
	public static final int usa_santa_monica_sand_run = 18;
	public static final int usa_monument_run = 19;

	/**
	 * Unscaled x, y map positions, one pair per route number: route n sits at entries 2n and 2n+1.
	 * For example, route 7 (Tiergarden) is 794, 174; on a 1920-wide screen both are multiplied by
	 * 1.5, giving 1191, 261.
	 */
	private int[] RedPointXY = { 614, 293, 682, 268, 581, 179, 366, 115, 612,
			146, 922, 435, 747, 306, 794, 174, 724, 466, 586, 294, 469, 138,
			573, 263, 508, 115, 601, 232, 782, 272, 641, 257, 516, 153, 963,
			157, 204, 258, 917, 206 };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The 1920 layout goes with the 1.5 scaling that is applied to button and tag positions
		// further down.
		if (ConstantValue.screen_width == 1920) {
			setContentView(R.layout.irouteallview_1920);
		} else {
			setContentView(R.layout.irouteallview);
		}
		app = ((MyApp) getApplication());
		
		al = (AbsoluteLayout) findViewById(R.id.allview);

		
		// Flips between 0 and 1 each time this page is created, so successive pages alternate
		// between setBackground and setBackground_b for the same drawable.
		ConstantValue.background_change = 1 - ConstantValue.background_change;
	
		// Style 1, 2 or 3 selects the default, green or red background; any other value leaves the
		// layout's own background.
		switch (ConstantValue.style) {
		case 1:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg);

			} else {
				app.setBackground_b(al, R.drawable.bg);
			}
			break;
		case 2:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg_green);

			} else {
				app.setBackground_b(al, R.drawable.bg_green);
			}
			break;
		case 3:
			if (ConstantValue.background_change == 0) {
				app.setBackground(al, R.drawable.bg_red);

			} else {
				app.setBackground_b(al, R.drawable.bg_red);
			}
			break;
		}
	
        logo = ((ImageView) findViewById(R.id.irouteallviewlogo));
  	    logo.setImageResource(R.drawable.logo_iroute);

		// Views must be looked up before ShowSelectCountry, which sets their images and positions.
		initIrouteAllViewPage();
		ShowSelectCountry();

		Log.d("memory",
				"========useMemory: " + Debug.getNativeHeapAllocatedSize());
        
     	// Listens for the "connection_lost" broadcast while the page exists; onDestroy unregisters
     	// it.
     	lost_receiver = new ConnectLostReceiver();
		IntentFilter lost_filter = new IntentFilter();
		lost_filter.addAction("connection_lost");
		registerReceiver(lost_receiver, lost_filter);
        
		// onDestroy tears down this page's own one
		ConstantValue.b7=new B7Reciver(this, al, DeliverData);
		ConstantValue.b7.initialB7();
		b7=ConstantValue.b7;

	}

	/**
	 * Looks up the buttons, tag, info panel and texts; the text colour is set to black once here,
	 * and only the text content changes later.
	 */
	private void initIrouteAllViewPage() {
		point_a = (Button) findViewById(R.id.PointA);
		point_b = (Button) findViewById(R.id.PointB);
		point_c = (Button) findViewById(R.id.PointC);
		redTag = (ImageView) findViewById(R.id.redtag);
		info = (ImageView) findViewById(R.id.infobg);
		map = (ImageView) findViewById(R.id.allview_map);
		iroute_title = (ImageView) findViewById(R.id.iroute_title);
		info_fromto = (TextView) findViewById(R.id.info_fromto);
		info_routelenght = (TextView) findViewById(R.id.info_routelenght);
		info_last = (TextView) findViewById(R.id.info_last);
		info_fromto.setTextColor(Color.BLACK);
		info_routelenght.setTextColor(Color.BLACK);
		info_last.setTextColor(Color.BLACK);
	}

	/* 1920 寬螢幕時座標乘 1.5,num 為點數 2 或 3,map 為該國第一條路線的索引 */
	private void SetPointXY(int map, int num ) {
		// Overwrites the unscaled positions that ShowSelectCountry has just set, so it must be
		// called after them. For example, Germany passes map 7, so point_a takes entries 14, 15
		// (794, 174 → 1191, 261) and point_b takes entries 16, 17 (724, 466 → 1086, 699).
		point_a.setX((float) RedPointXY[map * 2] * 1.5f);
		point_a.setY((float) RedPointXY[(map * 2) + 1] * 1.5f);
		point_b.setX((float) RedPointXY[(map + 1) * 2] * 1.5f);
		point_b.setY((float) RedPointXY[((map + 1) * 2) + 1] * 1.5f);
		Log.d("map",""+map);
		Log.d("point_a.X",""+(float) RedPointXY[map * 2] * 1.5f);
		Log.d("point_a.Y",""+(float) RedPointXY[(map * 2) + 1] * 1.5f);
		Log.d("point_b.X",""+(float) RedPointXY[(map + 1) * 2] * 1.5f);
		Log.d("point_b.Y",""+(float) RedPointXY[((map + 1) * 2) + 1] * 1.5f);
		
		// With num 2, point_c is left where it is; ShowSelectCountry hides it for the two-route
		// countries.
		if (num == 3) {
			point_c.setX((float) RedPointXY[(map + 2) * 2] * 1.5f);
			point_c.setY((float) RedPointXY[((map + 2) * 2) + 1] * 1.5f);
		}
	}

	private void ShowSelectCountry() {

		// Requires the starting intent to carry extras, because DeliverData is used directly. A
		// missing "map" key reads as 0, which matches no case below and leaves the layout's images
		// and positions.
		Intent intent = this.getIntent();
		DeliverData = intent.getExtras();
		MapType = DeliverData.getInt(Map);
        // Each case sets the map, title and button images, then places the route buttons at the
        // country's RedPointXY pairs. The pair offset is twice the country's first route number;
        // for example, FRANCE starts at route 4 and uses entries 8 to 13.
        switch (MapType) {
		case GERMANY:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_germany);
			iroute_title.setImageResource(R.drawable.title_germany);
			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);
			
			point_a.setX((float) RedPointXY[14]);
			point_a.setY((float) RedPointXY[15]);
			point_b.setX((float) RedPointXY[16]);
			point_b.setY((float) RedPointXY[17]);
			// Germany has two routes, so the third button is hidden.
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(7)index
				SetPointXY(7, 2);
			}

			break;
		case FRANCE:
			Log.d(TAG, "FRANCE");
			// Only languages 1 and 2 change the images; any other value keeps the layout's images
			// but still positions the three points.
			switch (ConstantValue.langauge) {
			case 1: { // English
				info.setImageResource(R.drawable.info_bg);
				app.setTextImage(map, R.drawable.irouteallview_france);
				iroute_title.setImageResource(R.drawable.title_france);
				((ImageView) findViewById(R.id.irouteallviewback))
						.setImageResource(R.drawable.button_back);
				((ImageView) findViewById(R.id.irouteallviewnext))
						.setImageResource(R.drawable.button_next);
				
								
				ImageView iv=(ImageView)findViewById(R.id.irouteallviewlogo);
				app.setImage(iv,R.drawable.logo_iroute);

				break;
			}
			case 2: { // Chinese
				info.setImageResource(R.drawable.info_bg_ch);
				app.setTextImage(map,R.drawable.irouteallview_france_ch);

				iroute_title.setImageResource(R.drawable.iroute_ledetourfrance_ch);
				((ImageView) findViewById(R.id.irouteallviewback))
						.setImageResource(R.drawable.button_back_ch);
				((ImageView) findViewById(R.id.irouteallviewnext))
						.setImageResource(R.drawable.button_next_ch);
				ImageView iv=(ImageView)findViewById(R.id.irouteallviewlogo);
				app.setImage(iv,R.drawable.logo_iroute_ch);
				
				break;
			}
			}

			// France and the USA are the countries here with three routes, so point_c stays
			// visible for them.
			point_a.setX((float) RedPointXY[8]);
			point_a.setY((float) RedPointXY[9]);
			point_b.setX((float) RedPointXY[10]);
			point_b.setY((float) RedPointXY[11]);
			point_c.setX((float) RedPointXY[12]);
			point_c.setY((float) RedPointXY[13]);
			if (ConstantValue.screen_width == 1920) {//(4)index
				SetPointXY(4, 3);
			}

			break;
		case USA:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_usa);
			iroute_title.setImageResource(R.drawable.title_usa);
			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);

			point_a.setX((float) RedPointXY[34]);
			point_a.setY((float) RedPointXY[35]);
			point_b.setX((float) RedPointXY[36]);
			point_b.setY((float) RedPointXY[37]);
			point_c.setX((float) RedPointXY[38]);
			point_c.setY((float) RedPointXY[39]);
			if (ConstantValue.screen_width == 1920) {//(17)index
				SetPointXY(17, 3);
			}

			break;
		case ITALY:
			Log.d(TAG, "ITALY");
			switch (ConstantValue.langauge) {
			case 1: // English
				info.setImageResource(R.drawable.info_bg);
				app.setTextImage(map, R.drawable.irouteallview_italy);
				iroute_title.setImageResource(R.drawable.title_italy);

				((ImageView) findViewById(R.id.irouteallviewback))
						.setImageResource(R.drawable.button_back);
				((ImageView) findViewById(R.id.irouteallviewnext))
						.setImageResource(R.drawable.button_next);
				((ImageView) findViewById(R.id.irouteallviewlogo))
						.setImageResource(R.drawable.logo_iroute);

				break;
			case 2:// Chinese
				info.setImageResource(R.drawable.info_bg_ch);
				app.setTextImage(map,R.drawable.irouteallview_italy_ch);
				iroute_title.setImageResource(R.drawable.iroute_giroditalia_ch);
				((ImageView) findViewById(R.id.irouteallviewback))
						.setImageResource(R.drawable.button_back_ch);
				((ImageView) findViewById(R.id.irouteallviewnext))
						.setImageResource(R.drawable.button_next_ch);
				ImageView iv=(ImageView)findViewById(R.id.irouteallviewlogo);
				app.setImage(iv,R.drawable.logo_iroute_ch);
				break;
			}

			point_a.setX((float) RedPointXY[18]);
			point_a.setY((float) RedPointXY[19]);
			point_b.setX((float) RedPointXY[20]);
			point_b.setY((float) RedPointXY[21]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(9)index
				SetPointXY(9, 2);
			}

			break;
		case AUSTRALIA:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_australia);
			iroute_title.setImageResource(R.drawable.title_australia);
			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);
			point_a.setX((float) RedPointXY[0]);
			point_a.setY((float) RedPointXY[1]);
			point_b.setX((float) RedPointXY[2]);
			point_b.setY((float) RedPointXY[3]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(0)index
				SetPointXY(0, 2);
			}
			break;
		case BELGIUM:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_belgium);
			iroute_title.setImageResource(R.drawable.title_belgium);

			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);
			point_a.setX((float) RedPointXY[4]);
			point_a.setY((float) RedPointXY[5]);
			point_b.setX((float) RedPointXY[6]);
			point_b.setY((float) RedPointXY[7]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(2)index
				SetPointXY(2, 2);
			}

			break;
		case RUSSIA:
			info.setImageResource(R.drawable.info_bg);// english
			app.setTextImage(map, R.drawable.irouteallview_russia);
			iroute_title.setImageResource(R.drawable.title_russia);

			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);
			point_a.setX((float) RedPointXY[22]);
			point_a.setY((float) RedPointXY[23]);
			point_b.setX((float) RedPointXY[24]);
			point_b.setY((float) RedPointXY[25]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(11)index
				SetPointXY(11, 2);
			}
			break;
		case SPAIN:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_spain);
			iroute_title.setImageResource(R.drawable.title_spain);
			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);
			point_a.setX((float) RedPointXY[26]);
			point_a.setY((float) RedPointXY[27]);
			point_b.setX((float) RedPointXY[28]);
			point_b.setY((float) RedPointXY[29]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(13)index
				SetPointXY(13, 2);
			}

			break;
		case UK:
			info.setImageResource(R.drawable.info_bg);
			app.setTextImage(map, R.drawable.irouteallview_uk);
			iroute_title.setImageResource(R.drawable.title_uk);
			((ImageView) findViewById(R.id.irouteallviewback))
					.setImageResource(R.drawable.button_back);
			((ImageView) findViewById(R.id.irouteallviewnext))
					.setImageResource(R.drawable.button_next);
			((ImageView) findViewById(R.id.irouteallviewlogo))
					.setImageResource(R.drawable.logo_iroute);

			point_a.setX((float) RedPointXY[30]);
			point_a.setY((float) RedPointXY[31]);
			point_b.setX((float) RedPointXY[32]);
			point_b.setY((float) RedPointXY[33]);
			point_c.setVisibility(View.INVISIBLE);
			if (ConstantValue.screen_width == 1920) {//(15)index
				SetPointXY(15, 2);
			}

			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on start and cleared in onPause, so it is true while this page is in the foreground.
		ConstantValue.inAPP = true;
	}

	/**
	 * Looks up the member's saved record for one route and converts its stored point index into a
	 * distance string. An empty result gives "0". Otherwise column 3 of the first row is the point
	 * index passed to GetLaseDistance, and the number is formatted with at most two decimals. The
	 * cursor and the adapter are closed on both paths.
	 */
	private String LastDistance(int id, int mapindex) {
		IrouteDbAdapter mIrouteDbAdapter;
		mIrouteDbAdapter = new IrouteDbAdapter(this);
		mIrouteDbAdapter.open();
		
		Cursor cursor = mIrouteDbAdapter.QueryData(id, mapindex);

		if (cursor.getCount() == 0) {
			String distance = "0";
			Log.d("cursor.getCount()=", "" + cursor.getCount());
			mIrouteDbAdapter.close();
			cursor.close();
			return distance;
		}
		Log.d("cursor.getCount()", "cursor.getCount()!=0");
		cursor.moveToFirst();
		cursor.getInt(2);
		// the result is parsed back with Float.valueOf, so keep a '.' decimal separator
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		int index=cursor.getInt(3);
		String distance = String.valueOf(nf.format(GetLaseDistance(index)));
			
		cursor.close();
		mIrouteDbAdapter.close();

		return distance;

	}
	
	/**
	 * Estimates how far along a route a stored point index lies by treating the points as evenly
	 * spaced: route length divided by the number of entries in the route's MX array, times the
	 * index. For example, with 13.68 km and a 120-entry array each step is 0.114 km, so index 60
	 * gives 6.84 km, or about 4.25 miles when Unit is not 1.
	 */
	private float GetLaseDistance(int potoindex){	
		/*距離長度*/
		float[] totallength = { 13.68f, 6.75f, 7.78f, 21.78f, 10.54f, 15.45f, 5.6f,
		4.9f, 8.02f, 5.23f, 4.66f, 6.68f, 4.94f, 6.31f, 8.73f, 4.68f, 21.35f,
		10.57f, 5.05f, 9.25f };
		
		/*--------取的點的個數--------*/
		int mapnum=routeNum;
		
		// Four resource arrays per route (MX, MY, PX, PY) in route-number order, so full[n*4] is
		// route n's MX array; only its length is used here.
		int[] full = new int[]{
				R.array.iroute_australia_1_MX, R.array.iroute_australia_1_MY, R.array.iroute_australia_1_PX, R.array.iroute_australia_1_PY,
				R.array.iroute_australia_2_MX, R.array.iroute_australia_2_MY, R.array.iroute_australia_2_PX, R.array.iroute_australia_2_PY,
				
				R.array.iroute_belgium_1_MX, R.array.iroute_belgium_1_MY, R.array.iroute_belgium_1_PX, R.array.iroute_belgium_1_PY,
				R.array.iroute_belgium_2_MX, R.array.iroute_belgium_2_MY, R.array.iroute_belgium_2_PX, R.array.iroute_belgium_2_PY,
				R.array.iroute_france_1_MX, R.array.iroute_france_1_MY, R.array.iroute_france_1_PX, R.array.iroute_france_1_PY,
				R.array.iroute_france_2_MX, R.array.iroute_france_2_MY, R.array.iroute_france_2_PX, R.array.iroute_france_2_PY,
				R.array.iroute_france_3_MX, R.array.iroute_france_3_MY, R.array.iroute_france_3_PX, R.array.iroute_france_3_PY,
				
				R.array.iroute_germany_1_MX, R.array.iroute_germany_1_MY, R.array.iroute_germany_1_PX, R.array.iroute_germany_1_PY,
				R.array.iroute_germany_2_MX, R.array.iroute_germany_2_MY, R.array.iroute_germany_2_PX, R.array.iroute_germany_2_PY,
				R.array.iroute_italy_1_MX, R.array.iroute_italy_1_MY, R.array.iroute_italy_1_PX, R.array.iroute_italy_1_PY,
				R.array.iroute_italy_2_MX, R.array.iroute_italy_2_MY, R.array.iroute_italy_2_PX, R.array.iroute_italy_2_PY,			
				R.array.iroute_russia_1_MX, R.array.iroute_russia_1_MY, R.array.iroute_russia_1_PX, R.array.iroute_russia_1_PY,
				R.array.iroute_russia_2_MX, R.array.iroute_russia_2_MY, R.array.iroute_russia_2_PX, R.array.iroute_russia_2_PY,
				R.array.iroute_spain_1_MX, R.array.iroute_spain_1_MY, R.array.iroute_spain_1_PX, R.array.iroute_spain_1_PY,
				R.array.iroute_spain_2_MX, R.array.iroute_spain_2_MY, R.array.iroute_spain_2_PX, R.array.iroute_spain_2_PY,					
				R.array.iroute_uk_1_MX, R.array.iroute_uk_1_MY, R.array.iroute_uk_1_PX, R.array.iroute_uk_1_PY,
				R.array.iroute_uk_2_MX, R.array.iroute_uk_2_MY, R.array.iroute_uk_2_PX, R.array.iroute_uk_2_PY,
				R.array.iroute_usa_1_MX, R.array.iroute_usa_1_MY, R.array.iroute_usa_1_PX, R.array.iroute_usa_1_PY,
				R.array.iroute_usa_2_MX, R.array.iroute_usa_2_MY, R.array.iroute_usa_2_PX, R.array.iroute_usa_2_PY,
				R.array.iroute_usa_3_MX, R.array.iroute_usa_3_MY, R.array.iroute_usa_3_PX, R.array.iroute_usa_3_PY
				
		};
		
		int potoSize=getResources().getIntArray(full[mapnum*4]).length;
		// Kilometres per point.
		float distance=totallength[mapnum]/potoSize;

		// ConstantValue.Unit must hold an integer string. Unit 1 means kilometres; any other value
		// converts at 0.6213712 miles per kilometre.
		if (Integer.parseInt(ConstantValue.Unit) == 1) {
			// A position at the route's end, an index equal to the point count, is reported as 0
			// rather than as the total.
			if(potoindex!=potoSize){
				return (potoindex*distance);
			}else{
				return 0f;
			}
		} else {
			if(potoindex!=potoSize){
				return ((potoindex*distance) * 0.6213712f);
			}else{
				return 0f;
			}
		}
	}

	/**
	 * Click handler shared by the three route buttons: the clicked id gives an offset of 0, 1 or
	 * 2, which is added to the country's first route number. For example, ITALY (4) maps to 9, so
	 * PointB selects route 10, Parco Sempione. It then reads the saved distance, moves the red tag
	 * onto that route's point, shows the info panel and records the route for next.
	 */
	public void showInfo(View view) {
		String[] infoname = { "Centennial", "Rose Bay", "City Run",
				"Helf Marathon", "River Seine", "Cap Ferrat", "Les Quais",
				"Tiergarden", "Theresienwiese", "Leonardo da Vinci",
				"Parco Sempione", "Kremlin Circle", "Komendantskiy",
				"La Preciados", "Pte Aragon", "City", "Half Marathon",
				"Central Park", "Santa Monica Sand Run", "Monument Run" };
		String[] infolength = { "Route length 13.68 km", "Route length 6.75 km",
				"Route length 7.78 km", "Route length 21.78 km", "Route length 10.54 km",
				"Route length 15.45 km", "Route length 5.6 km", "Route length 4.9 km",
				"Route length 8.02 km", "Route length 5.23 km", "Route length 4.66 km",
				"Route length 6.68 km", "Route length 4.94 km", "Route length 6.31 km",
				"Route length 8.73 km", "Route length 4.68 km", "Route length 21.35 km",
				"Route length 10.57 km", "Route length 5.05 km", "Route length 9.25 km" };
		
		// The same routes in miles with the "ml" suffix, used when Unit is not 1.
		String[] infolength_ml = { "Route length 8.5 ml", "Route length 4.19 ml",
				"Route length 4.83 ml", "Route length 13.53 ml", "Route length 6.55 ml",
				"Route length 9.6 ml", "Route length 3.48 ml", "Route length 3.04 ml",
				"Route length 4.98 ml", "Route length 3.25 ml", "Route length 2.9 ml",
				"Route length 4.15 ml", "Route length 3.07 ml", "Route length 3.92 ml",
				"Route length 5.42 ml", "Route length 2.9 ml", "Route length 13.27 ml",
				"Route length 6.56 ml", "Route length 3.13 ml", "Route length 5.75 ml" };

		int index = 0;
		Log.d(TAG, "showInfo");
		// An unknown view id keeps offset 0, which selects the country's first route.
		switch (view.getId()) {
		case R.id.PointA:
			index = 0;
			break;
		case R.id.PointB:
			index = 1;
			break;
		case R.id.PointC:
			index = 2;
			break;
		}

		// Must be set before LastDistance, which reaches GetLaseDistance, and that method reads
		// routeNum from the field.
		routeNum = countryIndex[MapType] + index;
		Log.d("routeNum", "" + routeNum);
		
		String dis=LastDistance(DeliverData.getInt("memberID"),routeNum);	

		// Uses the same 1.5 scaling as SetPointXY, so the tag lands on the tapped button on the
		// 1920 layout.
		if (ConstantValue.screen_width == 1920) {
			redTag.setX((float) RedPointXY[(routeNum * 2)] * 1.5f);
			redTag.setY((float) RedPointXY[(routeNum * 2) + 1] * 1.5f);
		} else {
			redTag.setX((float) RedPointXY[(routeNum * 2)]);
			redTag.setY((float) RedPointXY[(routeNum * 2) + 1]);
		}
		redTag.setVisibility(View.VISIBLE);

		info.setVisibility(View.VISIBLE);
		info_fromto.setVisibility(View.VISIBLE);
		info_routelenght.setVisibility(View.VISIBLE);
		info_last.setVisibility(View.VISIBLE);

		info_fromto.setText(infoname[routeNum]);

		if (Integer.parseInt(ConstantValue.Unit) == 1) {
			info_routelenght.setText(infolength[routeNum]);
			info_last.setText("Last distance " + dis + " km");
		} else {
			info_routelenght.setText(infolength_ml[routeNum]);
			// dis is already in miles from GetLaseDistance; parsing it back to float only changes
			// how it prints, so "4" is shown as 4.0.
			float last = Float.valueOf(dis);
			info_last.setText("Last distance " + (last) + " ml");
		}
		// From here on, next may proceed.
		sectionMap = routeNum;
	}

	/**
	 * Tears down the shared B7Reciver before leaving, then returns to the setting page with the
	 * same extras and finishes this one.
	 */
	public void back(View view) {
		ConstantValue.b7.DestoryB7();
		Log.d(TAG, "back");
		Intent intent = new Intent(IrouteAllViewPage.this,
				IrouteSettingPage.class);
		intent.putExtras(DeliverData);
		IrouteAllViewPage.this.startActivity(intent);
		IrouteAllViewPage.this.finish();
	}

	public void next(View view) {
		Log.d(TAG, "next");

		// Ignored until a route has been chosen in showInfo.
		if (sectionMap != -1) {
			ConstantValue.b7.DestoryB7();
			// The chosen route number travels to the detail page under SECTION in the same bundle.
			DeliverData.putInt(SECTION, sectionMap);
			Intent intent = new Intent(IrouteAllViewPage.this,
					IrouteDetailPage.class);

			intent.putExtras(DeliverData);
			IrouteAllViewPage.this.startActivity(intent);
			IrouteAllViewPage.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroy");
		// Drawables are unbound and views removed before the fields are cleared, because
		// unbindDrawables needs the live view tree.
		this.unbindDrawables(this.findViewById(R.id.allview));
		recycleMember();
		unregisterReceiver(lost_receiver);
		b7.DestoryB7();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConstantValue.inAPP = false;
	}

	/**
	 * Drops the view and application references so these fields no longer point at the finished
	 * page's views; any handler running after onDestroy would find them null.
	 */
	private void recycleMember() {
		point_a = null;
		point_b = null;
		point_c = null;
		redTag = null;
		info = null;
		info_fromto = null;
		info_routelenght = null;
		info_last = null;
		al = null;
		app = null;
		logo = null;
		iroute_title = null;
		map = null;
	}

	/**
	 * Walks the view tree depth-first and detaches each background drawable's callback. A group's
	 * children are visited before removeAllViews, because removing them first would leave them
	 * unvisited.
	 */
	private void unbindDrawables(View view) {

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
    
	/**
	 * Used when the Bluetooth link drops: tears down B7Reciver, opens Main and stops
	 * ConnectingService; the caller finishes this page afterwards.
	 */
	private void BackPage1(){
		ConstantValue.b7.DestoryB7();
		Intent intent = new Intent(IrouteAllViewPage.this, Main.class);
		startActivity(intent);
		
		Intent i = new Intent();
		i.setClass(IrouteAllViewPage.this, ConnectingService.class);
		stopService(i);   
	}
	
	/**
	 * Shows a modal notice when the "connection_lost" broadcast arrives. setCancelable(false)
	 * keeps the back key and outside taps from closing it, and its key listener returns false, so
	 * keys are left to default handling. The only way out is the button, which runs BackPage1 and
	 * finishes the page. Language 1 gives English text; any other value uses the other-language
	 * strings.
	 */
	public class ConnectLostReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("connection lost", "-- CONNECTION LOST DIALOG --");

			AlertDialog.Builder connect_lost_builder = new AlertDialog.Builder(
					IrouteAllViewPage.this);
			connect_lost_builder.setCancelable(false);      
    		connect_lost_builder.setOnKeyListener( new DialogInterface.OnKeyListener() { 	   
	    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {	
			              return false;	
			      }});	    			
    			
			if (ConstantValue.langauge == 1) {
				connect_lost_builder
						.setMessage("Bluetooth connection is lost");
				connect_lost_builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BackPage1();								
								IrouteAllViewPage.this.finish();
							}
						});
		   } else {
				connect_lost_builder
						.setMessage("\ufffd\u016a\u07a4w\ufffd_\ufffdu");
				connect_lost_builder.setPositiveButton("\ufffdT\ufffdw",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BackPage1();								
								IrouteAllViewPage.this.finish();
							}
						});
			}
			AlertDialog lost_dialog = connect_lost_builder.create();	
			lost_dialog.show();	
		}
	  }
}
