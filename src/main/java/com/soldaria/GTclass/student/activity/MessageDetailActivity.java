package com.soldaria.GTclass.student.activity;

/**
 * 消息详情. MessageSendActivity (type 1) answers this screen, which is the notice detail page that
 * DetailActivity already is: same extras, same receipt, so it is DetailActivity under this name.
 */
public class MessageDetailActivity extends DetailActivity {
}
