/*
 * Lets the user pick a nearby place. It checks location permission, gets one position fix through
 * RxLocation, then runs paged AMap POI searches in a 1000-metre circle around that fix, filtered
 * by whatever the user types. Each keystroke restarts at page 1 behind a loading dialog, and the
 * refresh layout's load-more fetches the next page and appends it. The fix's coordinates and city
 * sit in fields shared by the text watcher, the load-more handler and the search, so no search
 * starts before the fix arrives. Tapping a row returns its title, address and coordinates as a
 * fragment result and pops.
 */
package com.garrator.sugermarry.ui.dynamic

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.garrator.basic.ui.CommonFragment
import com.garrator.core.ext.showToast
import com.garrator.core.ext.textChangedObservable
import com.garrator.sugermarry.R
import com.garrator.sugermarry.wrapper.rxlocation.RxLocation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LocationFragment : CommonFragment(), PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private lateinit var rx: RxPermissions
    private lateinit var mAdapter: BaseQuickAdapter<PoiItem, BaseViewHolder>
    /**
     * Page requested by the latest search: reset to 1 on refresh, incremented before each
     * load-more request.
     */
    private var currentPage = 1
    /**
     * Latest text from the search box, kept so the location callback and load-more reuse it; empty
     * until the user types.
     */
    private var keyWords = ""
    /**
     * City of the last location fix, passed as the POI query's city; empty before the first fix.
     */
    private var cityName = ""

    private var mTotalPageCount = 0
    /**
     * Null until the first location fix succeeds; every search path checks it first, so nothing is
     * searched without a position.
     */
    private var mLatLng: LatLng? = null
    /**
     * Mode of the most recent search. onPoiSearched reads it to choose between replacing the list
     * and appending, so it reflects the latest request, not the one being answered.
     */
    private var isRefresh: Boolean = true

    /**
     * PoiSearch对象
     */
    private var poiSearch: PoiSearch? = null

    /**
     * PoiSearch.Query对象
     */
    private var query: PoiSearch.Query? = null


    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        val regeocodeAddress = result!!.regeocodeAddress
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        val geoAddressList = result!!.geocodeAddressList
    }

    companion object {
        fun newInstance() = LocationFragment()
    }


    /**
     * 初始化View
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_backward).setOnClickListener { pop() }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableRefresh(false)
        // With refresh disabled, only load-more reaches this handler, and it asks for the page
        // after currentPage.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnLoadMoreListener {
            // Refresh is disabled, so only load-more reaches here. Until a location is known there
            // is nothing to page through, so the footer is simply finished.
            mLatLng?.let { latLng -> searchPOIS(false, latLng, cityName, keyWords) }
                ?: requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore()
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = (LinearLayoutManager(hostActivity))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        mAdapter = object : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.list_item_location) {
            override fun convert(helper: BaseViewHolder, item: PoiItem) {
                helper.setText(com.garrator.basic.R.id.tv_title, item.title)
                    .setText(R.id.tv_address, item.provinceName + item.cityName + item.snippet)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // bindToRecyclerView ties the adapter's load-more state to this list, which
        // loadMoreComplete and loadMoreEnd in onPoiSearched rely on.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerView))
        mAdapter.disableLoadMoreIfNotFullPage()
        val edtContent = requireView().findViewById<EditText>(R.id.edt_content)
        // Registered through addDisposable so the text subscription is released with the fragment.
        addDisposable(
            edtContent.textChangedObservable().subscribe{sequence ->
                keyWords = sequence.toString()
                // 尚未定位成功时无法按位置搜索
                mLatLng?.let { searchPOIS(true, it, cityName, keyWords) }
            }
        )
        mAdapter.onItemClickListener=object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // getItem returns null for a position outside the data, in which case the tap does
                // nothing.
                mAdapter.getItem(position)?.run {
                    val bundle=Bundle()
                    // Values are concatenated without separators, e.g. province "A", city "B",
                    // snippet "C" gives address "ABC"; the title is city plus POI title.
                    bundle.putString("title",this.cityName+this.title)
                    bundle.putString("address",this.provinceName+this.cityName+this.snippet)
                    bundle.putDouble("lat",this.latLonPoint.latitude)
                    bundle.putDouble("lng",this.latLonPoint.longitude)
                    // The four keys title, address, lat and lng form the contract with whoever
                    // started this fragment for a result.
                    setFragmentResult(Activity.RESULT_OK,bundle)
                    pop()
                }

            }
        }

        // checkPermission returns true when permission is denied, so this branch locates directly
        // only when it is already granted.
        if(checkPermission().not()){
            startLocation()
        }else{
            requestPermission()
        }

    }

    private fun requestPermission() {
        rx = RxPermissions(this)
        // requestEach emits one result per permission, so this handler runs once for coarse and
        // once for fine location, and every granted one calls startLocation.
        permissionDisposable = rx.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe{permission ->
                if (permission.granted) {
                    startLocation()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showToast(this,"请授予定位权限才能获取位置服务")
                } else {
                    showToast(this,"请授予定位权限才能获取位置服务")
                }
            }
    }



    /**
     * Returns true when coarse location is denied; only the first entry of perms is checked.
     */
    private fun checkPermission(): Boolean {
        val perms = arrayOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

       return ContextCompat.checkSelfPermission(
            _mActivity, perms[0]
        )== PackageManager.PERMISSION_DENIED
    }


    override fun getRootViewLayoutId() = R.layout.fragment_location

    override fun initializedData() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun parseArguments(bundle: Bundle?) {}




      /**
       * A refresh shows the loading dialog and restarts at page 1; a load-more advances
       * currentPage by one. Either way a new Query and PoiSearch are built and stored in fields,
       * so the callback can tell the newest request from older ones. Example: two refreshes in a
       * row request page 1 twice, while refresh then load-more requests pages 1 and 2.
       */
      private fun searchPOIS(refresh: Boolean,cityLatLng: LatLng,cityName:String,keyWords:String) {
        isRefresh =refresh
        // The empty second argument sets no POI type, so only the keywords and city narrow the
        // search.
        query = PoiSearch.Query(keyWords, "", cityName)
        if(refresh){
            showLoadingDialog()
            currentPage = 1
        }else{
            currentPage++
        }
        // Applied after the page counter changes, so the query asks for the page just computed, 50
        // items per page.
        query?.pageNum = currentPage
        query?.pageSize = 50
        poiSearch = PoiSearch(hostActivity, query)
          poiSearch?.run {
              // Searches a circle of 1000 metres around the fix, not the whole city.
              bound = PoiSearch.SearchBound(LatLonPoint(cityLatLng.latitude, cityLatLng.longitude), 1000, true)
              setOnPoiSearchListener(this@LocationFragment) // 设置数据返回的监听器
              searchPOIAsyn() // 开始搜索
          }
    }


    /**
     * POI查询回调方法
     *
     * @param result
     * @param rCode
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // Only rCode 1000 leads to the list being updated; any other code closes whichever
        // indicator isRefresh points to and ends load-more.
        if (rCode == 1000) {
            if (result?.query != null) {
                val query = result.query // 查询条件
                println("*************:" + query.pageNum)

                // 搜索poi的结果
                mTotalPageCount = result.pageCount // 总页数

                // Drops answers to superseded queries: if the user types "a" then "ab", a late
                // result for "a" is ignored and cannot overwrite the "ab" list.
                if (result.query == this.query) { // 是否是同一条
                    if(isRefresh){
                        closeLoadingDialog()
                        // setNewData replaces the whole list for a refresh; addData below appends
                        // a further page.
                        mAdapter.setNewData(result.pois)

                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore()
                        mAdapter.addData(result.pois)
                    }
                    // Re-arms the adapter's load-more after a page is applied.
                    mAdapter.loadMoreComplete()
                }
            } else {
                // A result without a query is treated as empty: the indicator closes, load-more
                // ends and the user sees a toast.
                if (isRefresh) closeLoadingDialog()
                else requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore()
                // loadMoreEnd marks that no more pages follow, so the adapter stops offering
                // load-more.
                mAdapter.loadMoreEnd()
                showToast(this,"暂无数据")
            }
        }else{
            if (isRefresh) closeLoadingDialog()
            else requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).finishLoadMore()
            mAdapter.loadMoreEnd()
            showToast(this,"暂无数据")
        }
    }


    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

    }

    /**
     * 地理编码查询
     */
    private fun doGeocodeSearch(keywords: String,city: String) {
        //初始化geocoderSearch
        val geocoderSearch = GeocodeSearch(hostActivity.applicationContext)
        //异步请求参数为geocodeQuery类
        val geocodeQuery = GeocodeQuery(keywords, city)
        geocoderSearch.getFromLocationNameAsyn(geocodeQuery)
        //设置回调
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                println("***:" + result)
                //逆地理编码的回调
            }

            // Proceeds only when rCode is 1000 and the address list is non-null and non-empty, so
            // the index below cannot go out of bounds.
            override fun onGeocodeSearched(results: GeocodeResult?, rCode: Int) {
                println("***:" + results?.geocodeAddressList)
                // 解析result获取坐标信息
                if (rCode == 1000 && results != null && results.geocodeAddressList != null && results.geocodeAddressList.size > 0) {
                    // Only the first match is read, and its adcode and coordinates are logged
                    // without being stored.
                    val addresses: GeocodeAddress = results.geocodeAddressList[0]
                    val latitude: Double = addresses.latLonPoint.latitude //纬度
                    val longitude: Double = addresses.latLonPoint.longitude //经度
                    val mAdcode = addresses.adcode

                    Log.e("地理编码", mAdcode.toString() + "")
                    Log.e("纬度latitude", latitude.toString() + "")
                    Log.e("经度longititude", longitude.toString() + "")

                }
            }
        })
    }

    /**
     * Held so onDestroy can stop a location request that is still pending.
     */
    private var locationDisposable: Disposable? = null
    private var permissionDisposable:Disposable?=null
    private fun startLocation() {
        // Asks for a single fix with a 5000 ms timeout. The work runs on the io scheduler, and
        // results arrive on the main thread, where the adapter and loading dialog are updated.
        locationDisposable = RxLocation.newBuilder(_mActivity)
            .mode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)//定位模式
            .cache(true)//是否缓存
            .onceLocationLatest(true)//是否只返回最后缓存数据
            .needAddress(true)//是否需要地址
            .mockEnable(true)//设置是否允许模拟位置
            .wifiScan(false)//是否强制刷新WIFI
            .timeout(5000)//定位超时时间
            .build()
            .locate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (  { aMapLocation ->

                val latitude = aMapLocation.latitude
                val longitude = aMapLocation.longitude
                val accuracy = aMapLocation.accuracy//精度，单位：米。
                val altitude = aMapLocation.altitude//海拔
                val speed = aMapLocation.speed//速度，单位米每秒
                val bearing = aMapLocation.bearing//方向角，单位：度
                val buildingId = aMapLocation.buildingId//建筑物id
                val floor = aMapLocation.floor//楼层
                val address = aMapLocation.address//地址
                val country = aMapLocation.country//国家
                val province = aMapLocation.province//省
                val city = aMapLocation.city//城市
                val cityCode = aMapLocation.cityCode//城市编码
                val district = aMapLocation.district//城区
                val adCode = aMapLocation.adCode//城区编码
                val street = aMapLocation.street//街道信息
                val streetNum = aMapLocation.streetNum//街道门牌号
                val poiName = aMapLocation.poiName//poi
                val aoiName = aMapLocation.aoiName//aoi
                val gpsAccuracyStatus = aMapLocation.gpsAccuracyStatus//GPS信号
                val locationType = aMapLocation.locationType// 定位类型
                val locationDetail = aMapLocation.locationDetail//定位描述
                Log.e("定位数据", "" + aMapLocation.city + "-" + aMapLocation.latitude + "-" + aMapLocation.longitude+"")
                // The fix provides both the city and the centre point for searchPOIS; keyWords may
                // already hold text typed before the fix arrived, so that text drives the first
                // search.
                cityName=city
                this.mLatLng=LatLng(latitude,longitude)
                searchPOIS(true, mLatLng!!, cityName, keyWords)
            },  { showToast(this, "定位失败，请稍后重试") })
    }
    

    /**
     * Disposing both subscriptions stops permission or location callbacks that arrive late from
     * touching this fragment's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        permissionDisposable?.run {
            if(!isDisposed){
                dispose()
            }
        }
        locationDisposable?.run {
            if(this.isDisposed.not()){
                dispose()
            }
        }
    }
}
