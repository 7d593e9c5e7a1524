/*
 * Orders receipt rows by pinyin with the same rule as PinyinComparator. "@" comes first, "#" comes
 * last, and everything else is ordered by String.compareTo.
 */
package com.soldaria.GTclass.teacher.record;

import com.soldaria.GTclass.teacher.entity.ClassRecepitBean;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator<ClassRecepitBean.RequestBodyBean> {

    @Override
    public int compare(ClassRecepitBean.RequestBodyBean o1, ClassRecepitBean.RequestBodyBean o2) {
        // Checking equality first gives 0 for two "@" or two "#" values, so neither is placed
        // before the other.
        if (o1.getPinyin().equals(o2.getPinyin())) {
            return 0;
        } else if (o1.getPinyin().equals("@")
                 || o2.getPinyin().equals("#")) {
            return -1;
        } else if (o1.getPinyin().equals("#")
                 || o2.getPinyin().equals("@")){
             return 1;
        }else {
            return o1.getPinyin().compareTo(o2.getPinyin());
        }
    }

}
