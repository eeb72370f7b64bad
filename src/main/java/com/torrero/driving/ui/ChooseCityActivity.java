/*
 * Lets the user pick a city from one province's city list, read from a bundled JSON asset, and
 * returns the choice to the caller. onCreate loads the list first and builds the ListView only
 * when loading succeeded. A tap puts the city's name in the result intent under "cityName", sets
 * RESULT_OK and closes the screen.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;
import com.torrero.driving.entity.City;
import com.torrero.driving.entity.Province;
import com.torrero.driving.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 选择城市界面
 */
public class ChooseCityActivity extends BaseActivity {
    private static final String TAG = "ChooseCityActivity";
    /**
     * Stays null when the asset can't be read or the province is not found; onCreate checks this
     * to skip building the list.
     */
    private List<City> mCities;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        setCustomTitle("");
        loadDistricts();
        if (mCities != null) {
            ListView listView = (ListView)findViewById(R.id.lvCity);
            ChooseCityAdapter adapter = new ChooseCityAdapter(this, R.layout.list_item_city, mCities);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("cityName", mCities.get(position).name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * as a list of Province. The first province whose name equals the literal supplies the cities
     * and ends the method early. Falling out of the loop means there was no match, reported with
     * the same toast as a read error.
     */
    private void loadDistricts() {
        try {
            InputStream inStream = getAssets().open("cfg_city.json");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();

            Gson gson = new Gson();
            Type typeToken = new TypeToken<List<Province>>(){}.getType();
            String cities = EncodingUtils.getString(buffer, "UTF-8");
            List<Province> districts = gson.fromJson(cities, typeToken);
            for (Province province : districts) {
                if ("湖南".equals(province.name)) {
                    mCities = province.children;
                    return;
                }
            }
            ToastUtil.show("获取城市列表失败");
        } catch (IOException e) {
            Log.i(TAG, "parseLocation Exception = " + e.getMessage());
            ToastUtil.show("获取城市列表失败");
        }
    }

    /**
     * Plain ArrayAdapter over the City list; given only a layout resource, it fills that layout's
     * TextView with each City's toString() text.
     */
    class ChooseCityAdapter extends ArrayAdapter<City> {
        public ChooseCityAdapter(Context context, int resource, List<City> objects) {
            super(context, resource, objects);
        }
    }
}
