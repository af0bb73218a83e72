/*
 * Builds the member picker rows on the settings screen and tracks which row shows the selected
 * indicator. populate checks that an account id and token are stored, loads the members, inflates
 * one row per member and remembers each row by member id. Each error goes to onError and stops the
 * build. A row click only reports the member id through onMemberSelected and leaves it to the
 * caller to call updateIndicators, which repaints every remembered row's indicator from that map.
 */
package app.widget.member

import app.widget.fa.R

import app.model.Member
import app.model.StyleSheet

import app.ui.binding.SettingsBinding

import app.repository.MemberRepository

import app.config.ConfigStore

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * 成员列表配置管理器
 * 负责加载和显示成员列表
 */
class MemberListConfigurator(
    private val context: Context,
    private val binding: SettingsBinding,
    private val styleSheet: StyleSheet
) {
    
    /**
     * Maps member id to row view. It is rebuilt on each populate and read by updateIndicators, so
     * indicators change only after populate has added rows. If two members share an id, only the
     * last row is kept.
     */
    private val memberViews = mutableMapOf<String, View>()

    /**
     * 加载并显示成员列表
     */
    fun populate(
        currentMemberId: String?,
        onError: (String) -> Unit,
        onMemberSelected: (String) -> Unit
    ) {
        val org = ConfigStore.getAccountId(context)
        val token = ConfigStore.getAccountToken(context)
        
        // Both credentials must be present before members are loaded. When this returns early, the
        // rows and the error container are left untouched.
        if (org == null || token == null) {
            val errorMsg = context.getString(R.string.widget_config_error_no_api_key)
            onError(errorMsg)
            return
        }
        
        val members = MemberRepository.loadMembers(context)
        if (members.isEmpty()) {
            val errorMsg = context.getString(R.string.widget_config_error_no_members)
            onError(errorMsg)
            return
        }
        
        // Clearing the container and the map together keeps them in step when populate runs again.
        binding.memberList.removeAllViews()
        memberViews.clear()
        
        members.forEach { member ->
            val memberView = createMemberView(member, onMemberSelected)
            binding.memberList.addView(memberView)
            memberViews[member.id] = memberView
        }
        
        // The error container is hidden only after a successful build; the error paths leave its
        // visibility to the onError handler.
        binding.errorContainer.visibility = View.GONE
        
        // A null id leaves every row with the unselected icon set in createMemberView.
        currentMemberId?.let { 
            updateIndicators(it)
        }
    }

    /**
     * 创建单个成员视图
     */
    private fun createMemberView(
        member: Member,
        onMemberSelected: (String) -> Unit
    ): View {
        // attachToRoot is false, so the row takes its layout params from memberList but is added
        // explicitly by populate.
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.fa_member_list_item,
            binding.memberList,
            false
        )

        val avatarView = itemView.findViewById<ImageView>(R.id.config_member_item_avatar)
        AvatarImageLoader.loadAvatarInto(context, member.id, avatarView)
        
        val nameView = itemView.findViewById<TextView>(R.id.config_member_item_name)
        nameView.text = member.nickName
        
        // If the title color cannot be parsed, the exception is printed and the row keeps the
        // layout's default text color.
        try {
            val textColor = Color.parseColor(styleSheet.titleColor)
            nameView.setTextColor(textColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val indicatorView = itemView.findViewById<ImageView>(R.id.config_member_item_indicator)
        // The tag lets updateIndicators find this view with findViewWithTag.
        indicatorView.tag = "indicator"
        indicatorView.setImageResource(R.drawable.fa_icon_nselect)

        itemView.setOnClickListener { 
            onMemberClick(onMemberSelected, member) 
        }

        return itemView
    }

    /**
     * 处理成员点击
     */
    private fun onMemberClick(
        onMemberSelected: (String) -> Unit,
        member: Member
    ) {
        onMemberSelected(member.id)
    }

    /**
     * 更新指示器状态
     */
    fun updateIndicators(memberId: String) {
        // The color is parsed once per call. A null result means the indicators switch icon but
        // get no tint.
        val primaryColor = try {
            Color.parseColor(styleSheet.primary)
        } catch (e: Exception) {
            Log.e("ConfigureMemberListHelper", "解析主题色失败: ${styleSheet.primary}", e)
            null
        }

        memberViews.forEach { (key, view) ->
            val indicator = view.findViewWithTag<ImageView>("indicator")
            // Every row is reset, so only the matching id ends up selected. An id that is not in
            // the map leaves all rows unselected.
            if (key == memberId) {
                indicator?.setImageResource(R.drawable.fa_icon_select)
                primaryColor?.let { indicator?.setColorFilter(it) }
            } else {
                indicator?.setImageResource(R.drawable.fa_icon_nselect)
                indicator?.clearColorFilter()
            }
        }
    }
}
