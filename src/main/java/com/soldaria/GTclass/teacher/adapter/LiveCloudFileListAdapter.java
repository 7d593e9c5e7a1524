/*
 * Lists a teacher's cloud courseware files and downloads them on demand. The constructor loads the
 * teacher's locally recorded files from FileDBHelper. upList supplies both the file list and the
 * base download URL, so it must run before any download starts. Each row shows either a download
 * button or a result icon, depending on whether the file's id is in localFileList. A tap starts a
 * TDownloadTask whose callbacks drive the row's progress ring, unzip the finished archive, record
 * the file in localFileList and the database, and notify the OnDownloadListener.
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

public class LiveCloudFileListAdapter extends BaseAdapter {

    protected Context context;
    protected List<CoursewareListBean.RequestBodyBean.DataBean> list;
    protected LayoutInflater inflater;
    /**
     * Optional; called only after a download has been unzipped and recorded.
     */
    OnDownloadListener onDownloadListener;
    /**
     * Prefix of every download URL; it stays empty until upList runs.
     */
    protected String downUrl = "";
    protected String teacherId;
    /**
     * In-memory copy of this teacher's downloaded files, matched by file id. getView reads it and
     * each successful download appends to it, so rows update without a new database query.
     */
    List<FileBean> localFileList;

    public LiveCloudFileListAdapter(Context context, String teacherId) {
        super();
        this.context = context;
        this.teacherId = teacherId;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        localFileList = FileDBHelper.getInstance(context).getFileList("teacherTable", teacherId);
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show up in the adapter.
     */
    public List<CoursewareListBean.RequestBodyBean.DataBean> getData() {
        return list;
    }

    public CoursewareListBean.RequestBodyBean.DataBean getData(int location) {
        return list.get(location);
    }

    /**
     * Replaces the list reference and the URL prefix but does not call notifyDataSetChanged, so
     * the caller must.
     */
    public void upList(CoursewareListBean.RequestBodyBean pData) {
        downUrl = pData.getDownUrl();
        Log.e("jfyfile", "====" + pData.getData().size());
        list = pData.getData();
    }

    /**
     * Empties the current list object in place; after upList that is the list held by the response
     * bean.
     */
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

    public interface OnDownloadListener {
        void onDownloadSuccess();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final CoursewareListBean.RequestBodyBean.DataBean detailBean = getItem(position);
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.t_live_cloud_file_item, viewGroup, false);
            holder.file_name = (TextView) view.findViewById(R.id.file_name);
            holder.download = (ImageView) view.findViewById(R.id.download);
            holder.progressbar = (ProgressRound) view.findViewById(R.id.progressbar);
            holder.result = (ImageView) view.findViewById(R.id.result);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Log.e("jfyfile", "====");
        holder.file_name.setText(detailBean.getFileName());
        // The row is reset first because a recycled view may still show another file's progress or
        // result.
        holder.progressbar.setProgress(0);
        holder.progressbar.setVisibility(View.GONE);
        holder.result.setImageResource(R.mipmap.t_file_success);
        // Records which file this holder now shows. The download callbacks compare against it and
        // leave the views alone once the row is recycled for another item.
        holder.itemId = detailBean.getId();

        // A file counts as downloaded when some local record's file id equals this item's id as
        // text, e.g. id 42 matches fileId "42". Then only the result icon shows; otherwise only
        // the download button does.
        if (localFileList != null) {
            boolean isCunzai = false;
            for (FileBean fileBean : localFileList) {
                if (TextUtils.equals(fileBean.getFileId(), String.valueOf(detailBean.getId())))
                    isCunzai = true;
            }
            if (isCunzai) {
                holder.download.setVisibility(View.GONE);
                holder.result.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.VISIBLE);
                holder.result.setVisibility(View.GONE);
            }
        } else {
            holder.download.setVisibility(View.VISIBLE);
            holder.result.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已下载的文件不再重复下载，否则重新下载
                if (view.getId() == R.id.result && localFileList != null) {
                    for (FileBean fileBean : localFileList) {
                        if (fileBean.getFileId().equals(String.valueOf(detailBean.getId()))) {
                            return;
                        }
                    }
                }

                // The first 20 characters of the file link are dropped, and the rest goes between
                // downUrl and the file name. A link shorter than 20 characters makes substring
                // throw.
                final String url = downUrl + detailBean.getFileLink().substring(20) + detailBean.getFileName();
                TDownloadTask downloadTask = new TDownloadTask(new TDownloadListener() {

                    @Override
                    public void onProgress(int progress) {
                        Log.e("jfy", progress + "%");
                        if (holder.itemId == detailBean.getId())
                            holder.progressbar.setProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("jfy", "onSuccess");
                        //解压文件; an archive that can't be unpacked is a failed download
                        try {
                            // The archive is read from the .lsexfile folder under the digest of
                            // the URL. It is unpacked into a folder named by the digest of the
                            // item id, so each file has one fixed unpack folder.
                            String source = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(url);
                            String out = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(String.valueOf(detailBean.getId()));
                            File mInput = new File(source);
                            File mOutput = new File(out);
                            TZipUtil.unzip(context, mInput, mOutput, "");
                        } catch (Exception e) {
                            // Any unzip error is handled as a failed download and returns before
                            // the file is recorded, so the row keeps offering a retry.
                            onFailed();
                            return;
                        }
                        if (holder.itemId == detailBean.getId()) {
                            holder.progressbar.setVisibility(View.GONE);
                            holder.result.setVisibility(View.VISIBLE);
                            // Clearing the listener makes the success icon do nothing until the
                            // row is bound again.
                            holder.result.setOnClickListener(null);
                            holder.result.setImageResource(R.mipmap.t_file_success);
                        }
                        // The in-memory list and the database are updated together, so later
                        // getView calls treat the file as downloaded.
                        if (localFileList == null)
                            localFileList = new ArrayList<>();
                        localFileList.add(new FileBean(detailBean.getFileName(), url, String.valueOf(detailBean.getId()), detailBean.getFileSize(), detailBean.getFileType()));
                        FileDBHelper.getInstance(context).addItem("teacherTable", teacherId,
                                detailBean.getFileName(),
                                url, String.valueOf(detailBean.getId()),
                                detailBean.getFileSize(),
                                detailBean.getFileType());
                        if (onDownloadListener != null)
                            onDownloadListener.onDownloadSuccess();
                    }

                    @Override
                    public void onFailed() {
                        Log.e("jfy", "onFailed");
                        if (holder.itemId == detailBean.getId()) {
                            holder.progressbar.setVisibility(View.GONE);
                            holder.result.setVisibility(View.VISIBLE);
                            holder.result.setImageResource(R.mipmap.t_file_error);
                        }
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
                // The button is swapped for the progress ring right after the task starts; the
                // callbacks later replace the ring with the result icon.
                holder.download.setVisibility(View.GONE);
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.result.setVisibility(View.GONE);
            }
        };
        holder.download.setOnClickListener(onClickListener);
        holder.result.setOnClickListener(onClickListener);
        return view;
    }

    class ViewHolder {
        private TextView file_name;
        private ImageView download;
        private ProgressRound progressbar;
        private ImageView result;
        /**
         * Id of the bean last bound to this row, checked by the download callbacks.
         */
        private int itemId;
    }
}
