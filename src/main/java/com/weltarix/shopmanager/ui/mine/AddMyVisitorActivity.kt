/*
 * Collects a new visitor's name, phone, purchase status, avatar, selected tags and remark into one
 * SaveFirstTraceInfoParams and hands it to the presenter's addMyVisitor. initData wires the views
 * and then asks the presenter for labels. setLabelData refills the shared tagList that the tag
 * adapter renders, and submit later reads the tags' select flags from that same list. The album
 * picker writes a Base64 avatar into params.imageHeader, and submit falls back to a bundled image
 * when none was picked. The network callbacks show and dismiss a progress dialog, and success
 * returns RESULT_OK and closes the screen.
 */
package com.weltarix.shopmanager.ui.mine

import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.adapter.TagListAdapter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.BrandTagListData
import com.weltarix.shopmanager.bean.LabelList
import com.weltarix.shopmanager.bean.SaveFirstTraceInfoParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.AddMyVisitorPresenterImpl
import com.weltarix.shopmanager.util.bitmap2Bytes
import com.weltarix.shopmanager.util.MediaLoader
import com.weltarix.shopmanager.util.showToast
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_add_my_visitor.*

/**
 * des:新增客户
 */
class AddMyVisitorActivity : BaseActivity<AddMyVisitorPresenterImpl>(), IRequestView {

    // The adapter is built over this same list instance, so setLabelData can clear and refill it
    // and then notify the adapter.
    val tagList = ArrayList<BrandTagListData>()
    // A single params object is reused across submit taps, and each tap overwrites its fields.
    // imageHeader keeps its value between taps, so the default avatar is only encoded once unless
    // a new photo is picked.
    val params = SaveFirstTraceInfoParams("", "", areaCode = AccountManager.getInstance().areaCode)
    // Created lazily on the first request and reused for later requests.
    var dialog: ProgressDialog? = null
    var tagAdapter: TagListAdapter? = null
    // Thumbnail path of the last picked image, which is decoded for the upload.
    var headImagePath: String? = null


    override fun requestNetworkStart() {
        if (dialog == null) {
            dialog = ProgressDialog(context)
        }
        dialog?.setMessage("添加中")
        dialog?.show()

    }

    // Sets RESULT_OK for the launching screen before finishing.
    override fun requestNetworkSuccess() {
        dialog?.dismiss()
        showToast(this, "添加成功")
        setResult(RESULT_OK)
        finish()
    }

    // An empty message only dismisses the dialog and shows no toast.
    override fun requestNetworkError(msg: String) {
        dialog?.dismiss()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_my_visitor
    }

    override fun initInjector(): AddMyVisitorPresenterImpl? {
        return AddMyVisitorPresenterImpl()
    }


    // Configures Album with MediaLoader so the picker opened by startAlbum uses it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册,一般在Application中完成。
        Album.initialize(
            AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build()
        )
    }

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.setText(R.string.add_visitor)
        setSupportActionBar(toolbar)
        rlBack.setOnClickListener { finish() }
    }

    override fun initData() {

        initToolBar()

        initRecyclerView()
        // Stays hidden until setLabelData receives a non-empty list.
        llOption.visibility = View.GONE
        ivAddHead.setOnClickListener {
            startAlbum(ivAddHead)
        }

        //输入的总字数显示
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //该回调在文本被修改前被调用 一般用不到
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //在文本被修改后调用回调
            }

            override fun afterTextChanged(s: Editable?) {
                //在文本被修改后调用回调
                tvCountInput.text = "${s?.length}/100"
            }
        })

        tvSubmit.setOnClickListener {

            // The default avatar is used only when no image has been chosen yet.
            if (params.imageHeader.isNullOrEmpty()) {
                val headBitmap = BitmapFactory.decodeResource(resources, R.mipmap.normal_head)
                params.imageHeader = Base64.encodeToString(bitmap2Bytes(headBitmap), Base64.NO_WRAP)
            }
            params.personName = etName.text.toString()
            if (params.personName.isEmpty()) {
                showToast(context, getString(R.string.visitor_name_error))
                return@setOnClickListener
            }
            params.phone = etPhone.text.toString()
            // Only the length is checked, so any 11 characters pass.
            if (params.phone.length != 11) {
                showToast(context, getString(R.string.visitor_phone_error))
                return@setOnClickListener
            }

            // If neither radio button is checked, the tap aborts, but imageHeader, personName and
            // phone have already been written to params.
            params.isTrade = when {
                rbBuy.isChecked -> 1
                rbUnBuy.isChecked -> 0
                else -> {
                    showToast(context, getString(R.string.visitor_istrade_error))
                    return@setOnClickListener
                }
            }

            //获取选中的标签
            val selectLabelList = tagList.map { tagGroup ->
                val labelName = tagGroup.tagName
                val labelValueList = tagGroup.tagList.filter { it.select }.map {
                    it.tagValue ?: ""
                }
                LabelList(labelName, labelValueList)
            }.filter { it.tagValues.isNotEmpty() }

            //把标签放入组装参数
            params.labelList = selectLabelList

            params.remark = etInput.text.toString()

            mPresenter?.addMyVisitor(params)
        }

        /**
         * 获取标签
         */
        mPresenter?.getLabels()

    }


    private fun initRecyclerView() {
        rlvTag.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false

            // Load-more is turned off because the whole tag list is set at once.
            tagAdapter = TagListAdapter(tagList).apply {
                setEnableLoadMore(false)//开启或关闭上拉加载
            }
            adapter = tagAdapter

        }
    }

    private fun startAlbum(view: ImageView) {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title("选择头像")
                    .statusBarColor(Color.WHITE).toolBarColor(Color.WHITE)
                    .navigationBarColor(Color.WHITE).build()
            )
            .onResult(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(result: ArrayList<AlbumFile>) {
                    // An empty result, such as a cancelled pick, leaves the avatar and params
                    // unchanged.
                    if (result.size > 0) {
                        // Glide shows the full image at path, but the uploaded bytes come from
                        // thumbPath.
                        headImagePath = result[0].thumbPath
                        Glide.with(this@AddMyVisitorActivity)
                            .load(result[0].path)
                            .apply(
                                RequestOptions().transform(RoundedCorners(12))
                                    .placeholder(R.mipmap.default_head).error(R.mipmap.default_head)
                            )
                            .into(view)
                        val headBitmap = BitmapFactory.decodeFile(headImagePath)
                        params.imageHeader =
                            Base64.encodeToString(bitmap2Bytes(headBitmap), Base64.NO_WRAP)
                    }
                }
            })
            .start()
    }


    /**
     * 填充标签数据
     */
    fun setLabelData(data: List<BrandTagListData>) {
        // The list is replaced in place rather than reassigned, because the adapter keeps a
        // reference to it.
        tagList.clear()
        tagList.addAll(data)
        tagAdapter?.notifyDataSetChanged()
        if (data.isEmpty()) {
            llOption.visibility = View.GONE
        } else {
            llOption.visibility = View.VISIBLE
        }

    }

}
