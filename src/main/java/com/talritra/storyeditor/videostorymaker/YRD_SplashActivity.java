package com.talritra.storyeditor.videostorymaker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chootdev.recycleclick.RecycleClick;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talritra.storyeditor.videostorymaker.Model.YRD_ModelCategory;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Home screen: lists the online theme categories read from the theme server, and leads to the
 * creations and settings screens. It also holds the chosen theme's state and the theme folder
 * helpers that the theme, trim and crop screens share.
 */
public class YRD_SplashActivity extends AppCompatActivity {

    /**
     * Set by YRD_ThemeCategoryActivity when a theme is tapped. The paths are the online URLs until
     * both files are downloaded, then the local files.
     */
    public static boolean isThemeOnline = false;
    public static String themeOnlineName = "";
    public static String themeOnlinePath = "";
    public static String musicOnlinePath = "";

    String apiUrl = "http://theme-api.example/themes.json";
    ArrayList<YRD_ModelCategory> categoryList = new ArrayList<>();
    RecyclerView rvCategory;
    CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);

        rvCategory = findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        categoryAdapter = new CategoryAdapter();
        rvCategory.setAdapter(categoryAdapter);
        new LoadCategoryTask().execute();

        RecycleClick.addTo(rvCategory).setOnItemClickListener(new RecycleClick.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Intent intent = new Intent(YRD_SplashActivity.this, YRD_ThemeCategoryActivity.class);
                intent.putExtra("categoryThemeSendList", new Gson().toJson(categoryList.get(position).getThemeList()));
                intent.putExtra("categoryNameforTheme", categoryList.get(position).getCategoryName());
                startActivity(intent);
                finish();
            }
        });

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgCreation = findViewById(R.id.imgCreation);
        ImageView imgSettings = findViewById(R.id.imgSettings);
        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(imgCreation, 490, 120, true);
        YRD_Help.setSize(imgSettings, 490, 120, true);

        // The screens opened here come back by starting this screen again, so it closes.
        imgCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YRD_SplashActivity.this, YRD_MyCreationActivity.class));
                finish();
            }
        });
        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YRD_SplashActivity.this, YRD_SettingsActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The exit screen's back returns here, so this screen stays below it.
        startActivity(new Intent(this, YRD_ExitActivity.class));
    }

    /**
     * <external storage>/<app_name>/.OnlineThemes/<themeName>, where a theme's file and music are
     * kept.
     */
    private static File getThemeFolder(Context context, String themeName) {
        return new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.OnlineThemes/" + themeName);
    }

    /**
     * Makes the theme's folder if needed and returns the path of the theme file in it, or null
     * when the folder can't be made.
     */
    public static String createParticleFolder(Context context, String themeName) {
        return createMusicFolder(context, themeName, themeName);
    }

    /**
     * Makes the theme's folder if needed and returns the path of musicName in it, or null when the
     * folder can't be made.
     */
    public static String createMusicFolder(Context context, String themeName, String musicName) {
        File folder = getThemeFolder(context, themeName);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return folder.getPath() + File.separator + musicName;
    }

    /**
     * Deletes the files in the theme's folder.
     */
    public static void clearFolder(Context context, String themeName) {
        File[] files = getThemeFolder(context, themeName).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Reads the categories as a JSON array of YRD_ModelCategory. A failed request leaves the list
     * empty.
     */
    private class LoadCategoryTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            Request request = new Request.Builder().url(apiUrl).build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Type type = new TypeToken<List<YRD_ModelCategory>>() {
                }.getType();
                List<YRD_ModelCategory> categories = new Gson().fromJson(result, type);
                categoryList.addAll(categories);
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(YRD_SplashActivity.this).inflate(R.layout.item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.txtCategoryName.setText(categoryList.get(position).getCategoryName());
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtCategoryName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
            }
        }
    }
}
