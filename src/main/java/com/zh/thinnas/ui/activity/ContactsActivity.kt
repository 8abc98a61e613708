/*
 * Lists device contacts that have a phone number and lets the user send an invitation SMS to one
 * of them. initData binds the views, registers the status view and attaches ContactsAdapter over
 * mDatas, then asks PermissionUtil for contact access. Both that callback and onPermissionsGranted
 * lead into redirectTo. redirectTo reads one page of up to PAGE_SIZE contacts sorted by name,
 * finds each contact's first non-empty number and appends one ContactsBean per such contact to
 * mDatas. pageIndex is the shared state that makes this a one-shot load: it starts at 1, becomes 0
 * after the first query, and later calls only re-show the empty view when nothing was loaded.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.database.Cursor
import android.os.Build
import android.provider.ContactsContract
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PhoneUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.ContactsBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.adapter.ContactsAdapter
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.SqlBundleUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class ContactsActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var recyclerview: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView

    /**
     * Wrapped so that individual add and size calls are synchronized, since the work lambda in
     * redirectTo appends to it and the result lambda reads it.
     */
    private val mDatas = Collections.synchronizedList(mutableListOf<ContactsBean>())
    private var mAdapter: ContactsAdapter? = null

    /**
     * Caps the rows of the contacts query, and on API 26+ it also caps the phone rows read for one
     * contact.
     */
    private val PAGE_SIZE = 100
    /**
     * One-based page number; 0 means the single load has already run and redirectTo will not query
     * again.
     */
    private var pageIndex = 1

    //得到一个纵向的LinearLayoutManager
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Loading starts only for request code 0 with READ_CONTACTS among the granted permissions;
        // any other grant is ignored.
        if (requestCode == 0 && !perms.isNullOrEmpty()) {
            if (perms.contains(Manifest.permission.READ_CONTACTS)) {
                redirectTo()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_contacts

    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        recyclerview = findViewById(R.id.recyclerview)
        multipleStatusView = findViewById(R.id.multipleStatusView)

        iv_back.setOnClickListener {
            finish()
        }
        tv_header_title.text = "联系人"

        // Registering the status view lets redirectTo switch between the content and empty states
        // through mLayoutStatusView.
        mLayoutStatusView = multipleStatusView

        mAdapter = ContactsAdapter(this, mDatas)
        mAdapter?.setOnItemClickListener(object : ContactsAdapter.ItemClickListener {
            override fun onInviteClick(data: ContactsBean, position: Int) {
                // TextUtils.isEmpty is true for both null and empty, so a contact without a number
                // shows a toast instead of sending an SMS.
                if (!TextUtils.isEmpty(data.phone)) {
                    PhoneUtils.sendSms(data.phone, "口袋视频存储，链接：https://a.app.qq.com/o/simple.jsp?pkgname=com.zh.thinnas")
                } else {
                    showToast("电话号码不正确")
                }
            }
        })

        recyclerview.run {
            adapter = mAdapter
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
        }
        // Both this callback and onPermissionsGranted end in redirectTo, and the pageIndex guard
        // keeps a second call from querying again.
        PermissionUtil.checkContactsPermission(this) {
            redirectTo()
        }
    }


    private fun redirectTo() {
        if (pageIndex != 0) {
            coroutineHandData(this@ContactsActivity, listenerDelay = {
                var cursor: Cursor? = null
                try {
                    val projection = arrayOf(
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER
                    )
                    val phoneProjection = arrayOf(
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE
                    )

                    /**
                     * 逐页取数据
                     * 页码从1开始，偏移量不小于0
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Converts the one-based page to a zero-based page and clamps it at 0; for
                        // example, pageIndex 1 gives 0 and so rows 0 to 99, while pageIndex 3
                        // would give 2 and skip 200 rows.
                        val pageBeginOffset: Int = if (pageIndex - 1 > 0) pageIndex - 1 else 0 //偏移量

                        // On API 26+, the limit and offset go through a query Bundle. The call
                        // passes no selection, a name-ascending sort, PAGE_SIZE rows and an offset
                        // of pageBeginOffset * PAGE_SIZE.
                        val sqlQueryBundle = SqlBundleUtils.createSqlQueryBundle(
                            null, null,
                            "display_name ASC", PAGE_SIZE, pageBeginOffset * PAGE_SIZE
                        )
                        cursor = contentResolver.query(
                            ContactsContract.Contacts.CONTENT_URI,
                            projection,
                            sqlQueryBundle,
                            null
                        )
                    } else {
                        val position: Int = if (pageIndex - 1 > 0) pageIndex - 1 else 0
                        // Below API 26, the limit and offset are appended to the sort clause text;
                        // for pageIndex 1 this gives "display_name ASC limit 100 offset 0".
                        val sortOrder = "display_name ASC limit $PAGE_SIZE offset ${position * PAGE_SIZE}"

                        LoggerUtils.d("安卓11以下 联系人查询参数 $sortOrder")
                        cursor = contentResolver.query(
                            ContactsContract.Contacts.CONTENT_URI,
                            projection,
                            null, null,
                            sortOrder
                        )
                    }

                    //只查询一次，之后不再加载更多
                    pageIndex = 0

                    // pageIndex is already 0 before any row is read, so even if reading throws, a
                    // later call will not retry the query.
                    cursor?.apply {
                        LoggerUtils.d("联系人--cursor数量: $count")
                        while (moveToNext()) {

                            //获取联系人姓名
                            val displayName_index =
                                getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                            val id_index = getColumnIndex(ContactsContract.Contacts._ID)
                            val hasPhone_index =
                                getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)

                            val id = cursor.getString(id_index)
                            // A HAS_PHONE_NUMBER of 0 skips the phone lookup entirely, and such a
                            // contact is never added to mDatas.
                            val hasPhone = cursor.getInt(hasPhone_index)

                            val contactsBean = ContactsBean()
                            contactsBean.name = cursor.getString(displayName_index)
                            if (hasPhone > 0) {
                                var phoneCursor: Cursor? = null
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The contact id is bound as a selection argument for "= ?"
                                    // rather than being concatenated into the selection text.
                                    val sqlQueryBundle = SqlBundleUtils.createSqlQueryBundle(
                                        "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                                        arrayOf(id),
                                        null, PAGE_SIZE, 0
                                    )
                                    phoneCursor = contentResolver.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        phoneProjection,
                                        sqlQueryBundle,
                                        null
                                    )
                                } else {
                                    phoneCursor = contentResolver.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        phoneProjection,
                                        "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ?",
                                        arrayOf(id),
                                        null
                                    )
                                }
                                // The lambda parameter named cursor shadows the outer contacts
                                // cursor, so the reads inside this block come from the phone
                                // cursor.
                                phoneCursor?.let { cursor ->
                                    while (cursor.moveToNext()) {
                                        //获取手机号
                                        val phoneNumber = cursor.getString(
                                            cursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NUMBER
                                            )
                                        )
                                        // The first non-empty number wins: the bean is added once
                                        // and break skips any further numbers, so each contact
                                        // appears at most once. A contact whose numbers are all
                                        // empty is not added.
                                        if (!TextUtils.isEmpty(phoneNumber)) {
                                            contactsBean.phone = phoneNumber
                                            mDatas.add(contactsBean)
                                            LoggerUtils.d("联系人--${contactsBean.name}: 电话${contactsBean.phone}")
                                            break
                                        }
                                    }
                                }

                                // The phone cursor is closed after each contact, once its rows
                                // have been read.
                                phoneCursor?.close()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception during a query or read is reported to Bugly and swallowed;
                    // rows added before the failure stay in mDatas and are still shown.
                    CrashReport.postCatchedException(e)
                    e.printStackTrace()
                }finally {
                    // The contacts cursor is closed here whether the loop finished or threw.
                    cursor?.close()
                }
            }, listenerResult = {
                if (mDatas.isNotEmpty()) {
                    // When anything was loaded, the whole list is redrawn with
                    // notifyDataSetChanged instead of per-item inserts.
                    mLayoutStatusView?.showContent()
                    mAdapter?.run { notifyDataSetChanged() }
                } else {
                    mLayoutStatusView?.showEmpty()
                }
            })
        }else{
            // On calls after the first load, no query runs; the empty state is shown again only if
            // the list is still empty.
            LoggerUtils.d("没有更多的联系人...")
            if (mDatas.size == 0){
                mLayoutStatusView?.showEmpty()
            }
    }
    }

}
