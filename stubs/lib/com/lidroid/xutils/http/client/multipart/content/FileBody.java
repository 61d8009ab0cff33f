// 替代品: xUtils 2 FileBody（原库不可获取），交给 httpmime 的 FileBody
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
