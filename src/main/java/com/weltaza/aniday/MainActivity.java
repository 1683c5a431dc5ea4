/*
 * Shows the catalogue as a grid of distinct titles and keeps a local SQLite table in step with a
 * server. onCreate makes sure the table exists; each onResume runs UpdateMyBD, which sends the
 * dateTime of the last stored row, inserts the returned entries, then reads every row to build the
 * title list. onPostExecute passes that list to createGridView, and a tap opens AnimeVideo with
 * the tapped title. The database and table names are static so AnimeVideo opens the same table.
 */
package com.weltaza.aniday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    GridView gridView;
    ArrayList<String> title;
    /**
     * Zero until the table has a row; it is sent as androidDate. Being a field, it keeps its value
     * across resumes.
     */
    int dateDB = 0;
    public static String My_DATABASE = "database";
    public static String My_TABLE = "Data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The helper exists only to create the file and table: getWritableDatabase runs onCreate
        // on first use, and the database is closed at once. The tasks later open it by path.
        SQLiteDatabase myDataBase = new SQLiteOpenHelper(MainActivity.this, My_DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {
                // One row per episode, so a title repeats across the rows of its episodes.
                sqLiteDatabase.execSQL("CREATE TABLE " + My_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "title TEXT," +
                        "imageUrl TEXT," +
                        "indexPermanent INT," +
                        "videoUrl TEXT," +
                        "series TEXT," +
                        "dateTime INT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

            }
        }.getWritableDatabase();
        myDataBase.close();

        title = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MainActivity.this, AnimeVideo.class);
                // Position i indexes the same list the grid adapter was built from, since
                // onPostExecute assigns title and then builds the grid from it.
                intent.putExtra("title", title.get(i));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the player fetches newer entries and redraws the
        // grid.
        new UpdateMyBD().execute();
    }

    class UpdateMyBD extends AsyncTask {
        ProgressDialog progressDialog;
        JSONObject jsonObject;
        // Filled in the background; onPostExecute hands it to the grid, which reads it on the UI thread
        ArrayList<String> titleRead;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Обработка данных");
            progressDialog.setMessage("Пожалуйста подождите...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            title = titleRead;
            createGridView(title);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            SQLiteDatabase myBD = SQLiteDatabase.openDatabase(getDatabasePath(My_DATABASE).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            // The newest stored dateTime is sent so the server returns only newer entries
            Cursor cursor = myBD.query(My_TABLE, null, null, null, null, null, null);
            // Moves to the last row; on an empty table this is position -1, and the count check
            // below skips the read.
            cursor.moveToPosition(cursor.getCount() - 1);
            titleRead = new ArrayList<String>();
            if (cursor.getCount() != 0) {
                dateDB = cursor.getInt(cursor.getColumnIndex("dateTime"));
            }
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // A system property can override the endpoint; otherwise the default is used.
                HttpPost httpPost = new HttpPost(System.getProperty("aniday.catalogue.url", "http://anime-server.example/animePost.php"));
                List <NameValuePair> httpValuePair = new ArrayList <NameValuePair>(1);
                httpValuePair.add(new BasicNameValuePair("androidDate", Integer.toString(dateDB)));
                httpPost.setEntity(new UrlEncodedFormEntity(httpValuePair));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent()));

                String line = "";
                String response = "";
                // Lines are joined without line breaks before parsing.
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    response += line;
                }
                bufferedReader.close();
                httpClient.getConnectionManager().shutdown();

                jsonObject = new JSONObject(response);
                Log.e("jsonObjectSize", String.valueOf(jsonObject.getJSONArray("mas").length()));

                // Each element of the "mas" array becomes one row. All fields are read as strings;
                // SQLite's column affinity stores numeric text in the INT columns as integers.
                for (int i = 0; i < jsonObject.getJSONArray("mas").length(); i++) {
                    ContentValues cnt = new ContentValues();

                    cnt.put("title", jsonObject.getJSONArray("mas").getJSONObject(i).getString("title"));
                    cnt.put("imageUrl", jsonObject.getJSONArray("mas").getJSONObject(i).getString("imageUrl"));
                    cnt.put("indexPermanent", jsonObject.getJSONArray("mas").getJSONObject(i).getString("indexPermanent"));
                    cnt.put("videoUrl", jsonObject.getJSONArray("mas").getJSONObject(i).getString("videoUrl"));
                    cnt.put("series", jsonObject.getJSONArray("mas").getJSONObject(i).getString("series"));
                    cnt.put("dateTime", jsonObject.getJSONArray("mas").getJSONObject(i).getString("dateTime"));
                    myBD.insert(My_TABLE, null, cnt);
                    cnt.clear();
                }
            } catch (
                    IOException e
                    )

            {
                // Failures are only logged; the task still goes on to read the local table, so the
                // grid shows what is already stored.
                Log.e("UpdateMyBD", "IOException");
            } catch (
                    JSONException e
                    )

            {
                Log.e("UpdateMyBD", "JSONException");
            } finally {
                // Runs whether the request succeeded or not, closing the cursor before its
                // database.
                cursor.close();
                myBD.close();
            }


            // A second connection, since the first was closed in the finally block.
            SQLiteDatabase myBD2 = SQLiteDatabase.openDatabase(getDatabasePath(My_DATABASE).

                    getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            Cursor cur = myBD2.query(My_TABLE, null, null, null, null, null, null);
            if (cur.moveToFirst()) {
                // The first title is added before the loop, which starts again on the same row;
                // the contains check then skips it. Rows A, A, B give [A, B].
                titleRead.add(cur.getString(cur.getColumnIndex("title")));


                // Add a title when no title in the list equals it yet
                do{
                    if (!titleRead.contains(cur.getString(cur.getColumnIndex("title")))){
                        titleRead.add(cur.getString(cur.getColumnIndex("title")));
                    }
                }while(cur.moveToNext());
            }
            cur.close();
            myBD2.close();
            Log.e("titleSize", String.valueOf(titleRead.size()));

            return null;
        }
    }

    /**
     * The adapter reads the given list directly; getItem and getItemId return fixed values, since
     * the click listener uses only the position.
     */
    void createGridView(final ArrayList<String> titleGrid) {
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return titleGrid.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // A recycled cell is reused; a new one is inflated only when none is passed
                    // in.
                    view = getLayoutInflater().inflate(R.layout.main_grid, null);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                TextView textView = (TextView) view.findViewById(R.id.textView);

                textView.setText(titleGrid.get(i));

                return view;
            }
        });
    }
}
