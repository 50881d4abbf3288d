/*
 * Feeds an ExpandableListView with devices grouped into sections, where each inner list of
 * groupList is one group and each DeviceInfoModel in it is one child row. Group rows show a label
 * and device count, and child rows show the serial number and name. Taps, long presses and taps on
 * the expand icon are passed to the ClickResult callback as group and child positions, so the
 * caller owns groupList and must call notifyDataSetChanged after changing it.
 */
package com.sysato.zhiguanbao.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import java.util.ArrayList

class ExpandAdapter(internal var mContext: Activity, internal var groupList: ArrayList<ArrayList<DeviceInfoModel>>,internal var clickResult: ClickResult) : BaseExpandableListAdapter() {

    internal var layoutInflater: LayoutInflater
    internal var spUtil: SharePreferenceUtil?


    interface ClickResult {
        // Called on a normal tap of a child row.
        fun toNext(parentPos: Int, childPos: Int)

        // Called on a long press of a child row.
        fun deleteClick(parentPos: Int, childPos: Int)

        // Called when the expand icon inside a child row is tapped.
        fun expandClick(parentPos: Int, childPos: Int)


    }
    init {
        this.layoutInflater = LayoutInflater.from(mContext)
        spUtil = SharePreferenceUtil(mContext, Constants.SP_NAME);

    }

    override fun getGroupCount(): Int {
        return groupList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return groupList[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return groupList[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The id is only the position inside its group, so children in different groups share ids;
     * with hasStableIds false the list does not rely on them.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder: GroupViewHolder
        val view: View
        // Recycled views reuse their holder from the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            holder = GroupViewHolder()
            view = layoutInflater.inflate(R.layout.view_chananel_list_group, null)
            holder.txtview = view.findViewById(R.id.group_name)
            view.tag = holder
        } else {
            holder = convertView.tag as GroupViewHolder
            view = convertView
        }
        // The label is set only when the group has at least one device, because it is read from
        // the first device's group field.
        if (groupList.size>0&&groupList[groupPosition].size>0){
            // Devices with no group name fall under the default group label. For example, three
            // devices with an empty group field show that label followed by "  (3)".
            if (TextUtils.isEmpty(groupList[groupPosition][0].group)){

                holder.txtview!!.text =  mContext.getString(R.string.default_group)+"  (" + groupList[groupPosition].size+")"
            }else{

                holder.txtview!!.text =  groupList[groupPosition][0].group+"  (" + groupList[groupPosition].size+")"
            }
        }

        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder: ChildViewHolder
        val view: View
        if (convertView == null) {
            holder = ChildViewHolder()
            view = layoutInflater.inflate(R.layout.device_list_item_layout, null)
            holder.expandImg = view.findViewById(R.id.expand_img)
            holder.snTxt = view.findViewById(R.id.device_sn_txt)
            holder.nameTxt = view.findViewById(R.id.device_name_txt)
            holder.linearLayout = view.findViewById(R.id.layout)
            view.tag = holder
        } else {
            holder = convertView.tag as ChildViewHolder
            view = convertView
        }
        // Bounds are checked before reading, so a position beyond the current data leaves the
        // recycled row unchanged.
        if (groupList.size>groupPosition&&groupList.get(groupPosition).size>childPosition){
            holder.snTxt!!.text =groupList[groupPosition][childPosition].sn
            if (TextUtils.isEmpty(groupList[groupPosition][childPosition].name)){

                holder.nameTxt!!.text = MyApplication.context.getString(R.string.app_name)
            }else{
                holder.nameTxt!!.text =groupList[groupPosition][childPosition].name
            }
            // Listeners are set again on every bind because rows are recycled; this way each
            // listener reports the position the row shows now rather than the one it was first
            // built for. Returning true consumes the long press so it does not also fire the
            // click.
            holder.linearLayout!!.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    clickResult.deleteClick(groupPosition, childPosition)
                    return true
                }

            })
            holder.linearLayout!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    clickResult.toNext(groupPosition, childPosition);

                }

            })

            holder.expandImg!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    clickResult.expandClick(groupPosition, childPosition)

                }

            })

        }

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    internal inner class GroupViewHolder {
        var txtview: TextView? = null

    }


    internal inner class ChildViewHolder {
        var linearLayout: LinearLayout? = null
        var snTxt: TextView? = null
        var nameTxt: TextView? = null
        var expandImg:ImageView? = null

    }


}
