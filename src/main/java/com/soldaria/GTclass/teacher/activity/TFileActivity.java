/*
 * Shows the teacher's local file records, read from FileDBHelper's "teacherTable" for the stored
 * userId, and deletes an entry after a confirm dialog. A delete removes the entry from fileList at
 * once and deletes the matching files on a background thread kept in thread. abortLoading
 * interrupts that thread and waits for it to end, both before another delete starts and on
 * destroy. The cloud entry opens TFileCloudActivity for a result, and the list is reloaded from
 * the database when that screen returns with code 108.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.adapter.LocalFileListAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.utils.DeleteFileUtil;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * 本地文件主界面
 */
public class TFileActivity extends BaseActivity{

    ImageView title_left;
    ListView local_file_list;
    LinearLayout t_file_cloud;
    /**
     * Holds only the latest delete thread, which abortLoading waits on.
     */
    Thread thread;

    LocalFileListAdapter localFileListAdapter;

    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private ArrayList<FileBean> fileList;
    AlertDialog deleteDialog;
    private OkHttpClient okHttpClient;
    private AlertDialog alertDialog;
    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        local_file_list = (ListView) findViewById(R.id.local_file_list);
        t_file_cloud =(LinearLayout) findViewById(R.id.t_file_cloud);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_file);
        initData();
        setListener();
    }

    private void initData(){
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId= sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");

        localFileListAdapter = new LocalFileListAdapter(this);
        local_file_list.setAdapter(localFileListAdapter);
        // Entries are looked up by the adapter's row position, so fileList and the adapter's rows
        // must stay in the same order.
        fileList =  FileDBHelper.getInstance(this).getFileList("teacherTable",userId);
        localFileListAdapter.setList(fileList);
    }


    private void setListener(){
        title_left.setOnClickListener(onClickListener);
        t_file_cloud.setOnClickListener(onClickListener);
        localFileListAdapter.setOnDeleteListener(new LocalFileListAdapter.OnDeleteListener() {
            @Override
            public void onDetails(final int position) {
                deleteDialog=new AlertDialog.Builder(TFileActivity.this).setTitle("确认删除")
                        .setMessage("是否删除文件" + fileList.get(position).getFileName())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Blocks the UI thread until any earlier delete thread finishes,
                                // so two deletes never run at once.
                                abortLoading();
                                    // Both names are computed here on the UI thread, before the
                                    // entry is removed below, so the thread deletes the right
                                    // files even though fileList shifts. Each entry maps to two
                                    // files in ".lsexfile/" under the SD path: one named by the
                                    // MD5 digest of the file URL, the other by the digest of the
                                    // file id.
                                    final String fileName = Md5Util.digest(fileList.get(position).getFileUrl());
                                final String fileName2 = Md5Util.digest(fileList.get(position).getFileId());
                                    thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //这里通过上传文件的名字删除文件
                                            String directory = TFileUtils.getSDPath()+".lsexfile/";
                                            DeleteFileUtil.delete(directory +fileName);
                                            DeleteFileUtil.delete(directory+fileName2);
                                        }
                                    });
                                    thread.start();
                                    // The entry is removed without waiting for the thread, so the
                                    // row disappears while the file deletes may still be running.
                                    fileList.remove(position);
                                    localFileListAdapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消",null).show();
            }
        });

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    TFileActivity.this.onBackPressed();
                    break;
                case R.id.t_file_cloud:
                    Intent intent = new Intent(TFileActivity.this,TFileCloudActivity.class);
                    // 108 is used as the request code here, and onActivityResult expects it as
                    // both the request code and the result code.
                    startActivityForResult(intent,108);
                    break;


            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the current list untouched.
        if(requestCode == 108 && resultCode == 108 ){
            //重新从数据库加载文件list
            fileList =  FileDBHelper.getInstance(this).getFileList("teacherTable",userId);
            localFileListAdapter.setList(fileList);
            localFileListAdapter.notifyDataSetChanged();
        }
    }
    protected void abortLoading(){
        // interrupt only signals the thread; join then waits for it to end. If the waiting thread
        // is itself interrupted, the exception is only printed.
        if(thread!=null&&thread.isAlive()){
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Waits for a pending delete to finish before the base teardown.
        abortLoading();
        super.onDestroy();
    }
}
