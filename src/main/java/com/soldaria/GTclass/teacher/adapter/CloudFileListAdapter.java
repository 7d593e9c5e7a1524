/*
 * Shows cloud courseware entries in a list and lets each one be downloaded, unpacked and recorded
 * as a local file for one teacher. The constructor loads that teacher's recorded files from the
 * local database, and upList supplies the rows and the base download URL. getView marks a row as
 * done when its id is among the recorded files; otherwise it shows a download button whose click
 * starts a download task. The task's callbacks update the row only while the recycled holder still
 * shows the same item. A success adds the file both to the in-memory list and to the database.
 */
package com.soldaria.GTclass.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.download.TDownloadListener;
import com.soldaria.GTclass.teacher.download.TDownloadTask;
import com.soldaria.GTclass.teacher.entity.CoursewareListBean;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TZipUtil;
import com.soldaria.GTclass.teacher.view.ProgressRound;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudFileListAdapter extends BaseAdapter {

    protected Context context;
    protected List<CoursewareListBean.RequestBodyBean.DataBean> list;
    /**
     * Prefix that each download URL starts with. It stays empty until upList is called, so a click
     * before then builds the URL from the link and name alone.
     */
    protected String downUrl = "";
    protected LayoutInflater inflater;
    protected String teacherId;
    /**
     * Files already recorded for this teacher, loaded once in the constructor and extended in
     * memory after each successful download, so later binds see new files without another database
     * read. The code allows it to be null, and getView then treats every row as not downloaded.
     */
    List<FileBean> localFileList;

    public CloudFileListAdapter(Context context, String teacherId) {
        this.context = context;
        this.teacherId = teacherId;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        localFileList = FileDBHelper.getInstance(context).getFileList("teacherTable", teacherId);
    }

    public List<CoursewareListBean.RequestBodyBean.DataBean> getData() {
        return list;
    }

    public CoursewareListBean.RequestBodyBean.DataBean getData(int location) {
        return list.get(location);
    }

    /**
     * Replaces the rows and the URL prefix without notifying the list, so the caller must call
     * notifyDataSetChanged for the change to show.
     */
    public void upList(CoursewareListBean.RequestBodyBean requestBodyBean) {
        downUrl = requestBodyBean.getDownUrl();
        list = requestBodyBean.getData();
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CoursewareListBean.RequestBodyBean.DataBean getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnDeleteListener {
        public void onDetails(int noteId);
    }

    OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoursewareListBean.RequestBodyBean.DataBean detailBean = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.t_cloud_file_item, parent, false);
            viewHolder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.download = (ImageView) convertView.findViewById(R.id.download);
            viewHolder.progressbar = (ProgressRound) convertView.findViewById(R.id.progressbar);
            viewHolder.result = (ImageView) convertView.findViewById(R.id.result);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.file_name.setText(detailBean.getFileName());
        viewHolder.itemId = detailBean.getId();
        // A recycled row may still carry another item's progress, so the bar is reset and hidden
        // on every bind. A download for this item that is still running stays hidden after a
        // rebind, since onProgress sets only the value.
        viewHolder.progressbar.setProgress(0);
        viewHolder.progressbar.setVisibility(View.GONE);
        // A row counts as downloaded when any recorded file id equals this item's id as text; for
        // example, id 42 matches file id "42". The download button is then hidden and the success
        // icon shown.
        if (localFileList != null) {
            boolean isCunzai = false;
            for (FileBean fileBean : localFileList) {
                if (TextUtils.equals(fileBean.getFileId(), String.valueOf(detailBean.getId()))) {
                    isCunzai = true;
                }
            }
            if (isCunzai) {
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.result.setVisibility(View.VISIBLE);
                viewHolder.result.setImageResource(R.mipmap.t_file_success);
            } else {
                viewHolder.download.setVisibility(View.VISIBLE);
                viewHolder.result.setVisibility(View.GONE);
            }
        } else {
            viewHolder.download.setVisibility(View.VISIBLE);
            viewHolder.result.setVisibility(View.GONE);
        }
        // One listener serves both the download button and the result icon. Tapping the result
        // icon of a file already recorded does nothing, while tapping it after a failure starts
        // the download again.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.result && localFileList != null) {
                    for (FileBean bean : localFileList) {
                        if (bean.getFileId().equals(String.valueOf(detailBean.getId()))) {
                            return;
                        }
                    }
                }
                // The URL joins the prefix, the file link without its first 20 characters, and the
                // file name. The link must be at least 20 characters long, or substring throws.
                final String url = downUrl + detailBean.getFileLink().substring(20) + detailBean.getFileName();
                TDownloadTask downloadTask = new TDownloadTask(new TDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        Log.e("jfy", progress + "%");
                        // The holder is reused by other rows while scrolling, and comparing its
                        // item id keeps this download's progress off another item's row.
                        if (viewHolder.itemId == detailBean.getId()) {
                            viewHolder.progressbar.setProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("jfy", "onSuccess");
                        try {
                            // The archive is read from a path named by the MD5 of the download
                            // URL. It is unpacked into a folder named by the MD5 of the file id,
                            // so each file id maps to one folder. An archive that can't be
                            // unpacked is a failed download, and is neither shown nor recorded.
                            String mPath = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(url);
                            String mUncomPath = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(String.valueOf(detailBean.getId()));
                            File mInput = new File(mPath);
                            File mOutput = new File(mUncomPath);
                            TZipUtil.unzip(context, mInput, mOutput, "");
                        } catch (Exception e) {
                            onFailed();
                            return;
                        }
                        // The row is updated only if it still shows this item. The result icon
                        // loses its click listener, so tapping the success icon cannot start
                        // another download.
                        if (viewHolder.itemId == detailBean.getId()) {
                            viewHolder.progressbar.setVisibility(View.GONE);
                            viewHolder.result.setVisibility(View.VISIBLE);
                            viewHolder.result.setOnClickListener(null);
                            viewHolder.result.setImageResource(R.mipmap.t_file_success);
                        }
                        // The constructor's list may be null, so it is created here. Adding the
                        // file in memory makes the next bind show it as downloaded, and the
                        // database entry keeps it once the adapter is created again.
                        if (localFileList == null) {
                            localFileList = new ArrayList<>();
                        }
                        localFileList.add(new FileBean(detailBean.getFileName(), url, String.valueOf(detailBean.getId()), detailBean.getFileSize(), detailBean.getFileType()));
                        FileDBHelper.getInstance(context).addItem("teacherTable", teacherId,
                                detailBean.getFileName(), url, String.valueOf(detailBean.getId()), detailBean.getFileSize(), detailBean.getFileType());
                    }

                    @Override
                    public void onFailed() {
                        Log.e("jfy", "onFailed");
                        // Reached from the download task and from a failed unpack in onSuccess.
                        // The error icon keeps the click listener set in getView, so tapping it
                        // retries the download.
                        if (viewHolder.itemId != detailBean.getId()) {
                            return;
                        }
                        viewHolder.progressbar.setVisibility(View.GONE);
                        viewHolder.result.setVisibility(View.VISIBLE);
                        viewHolder.result.setImageResource(R.mipmap.t_file_error);
                    }

                    @Override
                    public void onPaused() {
                        Log.e("jfy", "onPaused");
                    }

                    @Override
                    public void onCanceled() {
                        Log.e("jfy", "onCanceled");
                    }
                });
                Log.e("jfy", url);
                downloadTask.execute(url);
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.progressbar.setVisibility(View.VISIBLE);
                viewHolder.result.setVisibility(View.GONE);
            }
        };

        viewHolder.download.setOnClickListener(onClickListener);
        viewHolder.result.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * Cached child views of a row, plus the id of the item the row currently shows; the download
     * callbacks check that id before touching the views.
     */
    class ViewHolder {
        private ImageView download;
        private TextView file_name;
        private ProgressRound progressbar;
        private ImageView result;
        private int itemId;
    }

}
