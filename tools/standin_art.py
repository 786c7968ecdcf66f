#!/usr/bin/env python3
"""Makes the stand-in art of src/main/res: each image that was added for a missing one gets one solid shape.

An XML shape where the code only shows the image; a small PNG of the size that it needs where code decodes it as a
bitmap (BitmapFactory.decodeResource, a launcher's shortcut icon). Colours tell the images apart (a hue per image,
light tints behind dark text), a control's states differ, and what the code means to be clear or already shows stays.
Run from the project's root: python3 tools/standin_art.py
"""
import os
import re
import struct
import zlib
from zlib import crc32

RES = 'src/main/res'
NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'

# medium colours for icons, light tints for what sits behind dark text
HUES = ['#E53935', '#D81B60', '#8E24AA', '#5E35B1', '#3949AB', '#1E88E5', '#039BE5', '#00ACC1', '#00897B',
        '#43A047', '#7CB342', '#C0CA33', '#FFB300', '#FB8C00', '#F4511E', '#6D4C41', '#546E7A']
TINTS = ['#FFCDD2', '#F8BBD0', '#E1BEE7', '#D1C4E9', '#C5CAE9', '#BBDEFB', '#B3E5FC', '#B2EBF2', '#B2DFDB',
         '#C8E6C9', '#DCEDC8', '#F0F4C3', '#FFECB3', '#FFE0B2', '#FFCCBC', '#D7CCC8', '#CFD8DC']


def icon(color, size=24, shape='oval'):
    return ('shape', shape, color, size, 0)


def rect(color, radius=4, size=None):
    return ('shape', 'rectangle', color, size, radius)


def states(state, on, off):
    """A selector: 'on' in the given state (state_selected, state_pressed ...), 'off' otherwise."""
    return ('selector', state, on, off)


def png(width, height, color, shape='rectangle'):
    return ('png', width, height, color, shape)


# What the images are, by the code that uses them (see the callers named beside each group).
ART = {
    # main screen: bottom tabs (TabMenu selects the tab view; its icon duplicates the state)
    'drawable/manager_tab_wallpaper': states('state_selected', icon('#1E88E5'), icon('#BBDEFB')),
    'drawable/manager_tab_livewallpaper': states('state_selected', icon('#8E24AA'), icon('#E1BEE7')),
    'drawable/manager_tab_theme': states('state_selected', icon('#FB8C00'), icon('#FFE0B2')),
    'drawable/manager_tab_found': states('state_selected', icon('#43A047'), icon('#C8E6C9')),
    'drawable/manager_tab_quwen': states('state_selected', icon('#D81B60'), icon('#F8BBD0')),
    'drawable/manager_tab_ring': states('state_selected', icon('#00897B'), icon('#B2DFDB')),
    'drawable/manager_tab_local': states('state_selected', icon('#6D4C41'), icon('#D7CCC8')),
    # title bars: back, menu, search, share, delete, refresh, close (the layouts name them by what they do)
    'drawable/store_main_title_back': icon('#3949AB', 24, 'rectangle'),
    'drawable/store_main_title_menu': icon('#5E35B1', 24, 'rectangle'),
    'mipmap/btn_search': icon('#00ACC1'),
    'drawable/pic_share': icon('#D81B60'),
    'mipmap/pic_delete_selector': icon('#E53935'),
    'mipmap/pic_renovate': icon('#7CB342'),
    'drawable/btn_close': icon('#757575'),
    'drawable/store_theme_icon': icon('#FFB300'),
    'mipmap/btn_download': icon('#1E88E5'),
    # left slide menu (ShowWallpaperFragmentActivty.slidMenuList) and user pictures
    'drawable/menu_user_icon_new': icon('#90A4AE', 40),
    'drawable/menu_screen_lock_setting': icon('#3949AB', 40),
    'drawable/menu_oneclick_new': icon('#FB8C00', 40),
    'drawable/menu_diy_new': icon('#43A047', 40),
    'drawable/menu_diy_wallpaper_new': icon('#00897B', 40),
    'drawable/menu_feedback_new': icon('#FFB300', 40),
    'drawable/menu_share_new': icon('#D81B60', 40),
    'drawable/menu_cache_new': icon('#6D4C41', 40),
    'drawable/menu_update_new': icon('#039BE5', 40),
    'drawable/menu_exit_new': icon('#E53935', 40),
    'drawable/menu_info': icon('#8E24AA', 40),
    'drawable/user_man': icon('#1E88E5', 16),
    'drawable/user_female': icon('#EC407A', 16),
    'drawable/user_crown1': icon('#FFC107', 32),
    'drawable/user_crown2': icon('#B0BEC5', 32),
    'drawable/user_crown3': icon('#A1887F', 32),
    'drawable/block1': rect('#FFE082'),
    'drawable/block2': rect('#CFD8DC'),
    'drawable/block3': rect('#D7CCC8'),
    'drawable/block4': rect('#E0F2F1'),
    'drawable/img_def_user': icon('#90A4AE', 40),
    # theme grids, lists and previews: pictures not loaded yet, rank badges, buttons
    'drawable/theme_loading': rect('#E3F2FD', 0),
    'drawable/plug_loading': rect('#F3E5F5', 0),
    'drawable/preview_anim': rect('#E8F5E9', 0),
    'drawable/pic_morewallpaper_new': rect('#FFF3E0', 0, 96),
    'drawable/theme_preview_bg': rect('#ECEFF1', 0),
    'drawable/cover': rect('#F5F5F5', 4),
    'drawable/crown': icon('#FFC107'),
    'drawable/order_orange_background': rect('#FFCC80'),
    'drawable/order_blue_background': rect('#90CAF9'),
    'drawable/store_list_button': rect('#B3E5FC'),
    'drawable/store_list_button_disable': rect('#EEEEEE'),
    'drawable/store_theme_cursor': rect('#41A5EE', 0, (40, 3)),
    'drawable/wallpaper_delete_select': icon('#E53935', 24),
    'drawable/download_stop_button': icon('#FB8C00', 40),
    'drawable/download_continue_button': icon('#43A047', 40),
    'drawable/download_cancel_button': icon('#E53935', 40),
    'drawable/icon_ad_fullscreen': icon('#FFB300', 48, 'rectangle'),
    # bitmaps the code decodes: the start's splash (also shared), the user page's header, a wallpaper not yet loaded,
    # the local manager's cursor (its width places it), the lock screen's camera, the launcher's shortcut icons
    'drawable/guide': png(36, 64, '#B3E5FC'),
    'drawable/user_diy_background': png(72, 36, '#C5CAE9'),
    'drawable/wallpaper_pre': png(36, 64, '#CFD8DC'),
    'drawable/store_page_line': png(60, 3, '#41A5EE'),
    'drawable/ic_camera_screen_lock': png(48, 48, '#FFB74D', 'oval'),
    'drawable/ic_launcher': png(48, 48, '#29B6F6', 'oval'),
    'drawable/showwallpaper_icon': png(48, 48, '#26C6DA', 'oval'),
    'drawable/one_change_logo': png(48, 48, '#FF7043', 'oval'),
    # screen lock (dark wallpaper behind): dock, menu, network, clock, camera
    'drawable/lock_menu_previous': icon('#4FC3F7', 40),
    'drawable/lock_menu_continue': icon('#81C784', 40),
    'drawable/lock_menu_pause': icon('#FFB74D', 40),
    'drawable/lock_menu_next': icon('#BA68C8', 40),
    'drawable/lock_menu_set_wallpaper': icon('#F06292', 40),
    'drawable/lock_menu_setting': icon('#90A4AE', 40),
    'drawable/icon_change_wallpaper_screenlock': icon('#4DB6AC', 40),
    'drawable/icon_camera_screenlock': icon('#FFB74D', 40),
    'drawable/network_state_none': icon('#9E9E9E', 16, 'rectangle'),
    'drawable/network_state_2g': icon('#FFB74D', 16, 'rectangle'),
    'drawable/network_state_3g': icon('#FFF176', 16, 'rectangle'),
    'drawable/network_state_4g': icon('#AED581', 16, 'rectangle'),
    'drawable/network_state_wifi': icon('#4FC3F7', 16, 'rectangle'),
    'drawable/app_contacts': icon('#9575CD', 48),
    # content feed (com.nordenex): tags, topics, likes, badges, play buttons, red packet
    'drawable/bg_interest_boutique_sub_bag_normal': rect('#F5F5F5', 12),
    'drawable/bg_interest_boutique_sub_bag_select': rect('#FFE0B2', 12),
    'drawable/blue_btn_topic_tab_bg': rect('#E3F2FD', 12),
    'drawable/pic_zan': icon('#BDBDBD', 16),
    'mipmap/pic_zan': icon('#BDBDBD', 16),
    'mipmap/pic_zan_highlight': icon('#FF6633', 16),
    'drawable/pic_video_play': icon('#FFFFFF', 48),
    'drawable/selector_btn_other': icon('#757575', 24),
    'drawable/pic_null': icon('#9E9E9E', 24),
    'mipmap/btn_close_normal': icon('#9E9E9E', 32),
    'mipmap/btn_open': icon('#F5C242', 96),
    'mipmap/pic_red_envelopes': rect('#E53A2F', 8),
    'mipmap/btn_red_envelope': icon('#E53A2F', 40),
    'mipmap/btn_video_play': icon('#EEEEEE', 56),
    'mipmap/btn_return_pressed': icon('#3949AB', 24, 'rectangle'),
    'mipmap/btn_others_normal': icon('#757575', 24),
    'mipmap/pic_play_white': icon('#FFFFFF', 48),
    'mipmap/pic_play_white_s': icon('#FFFFFF', 20),
    'mipmap/pic_music_white_s': icon('#FFF59D', 20),
    'mipmap/pic_link2': icon('#4A88CC', 40, 'rectangle'),
    'mipmap/pic_netbro': icon('#B0BEC5', 96),
    'mipmap/pic_quwen_right': icon('#BDBDBD', 16),
    'mipmap/ic_quwen': icon('#FF6633', 36),
    'mipmap/ic_nordenex': icon('#FF6633', 72, 'rectangle'),
    'mipmap/ic_launcher': icon('#FF6633', 24),
    'mipmap/btn_more': icon('#9E9E9E', 24),
    'mipmap/pic_address': icon('#4A88CC', 12),
    'mipmap/pic_comment': icon('#72C8FF', 12),
    'mipmap/pic_relay_s': icon('#0EC200', 12),
    'mipmap/pic_see': icon('#989898', 12),
    'mipmap/icon_identifi_video_blue': icon('#1E88E5', 16),
    'mipmap/pic_identifi_video_gray': icon('#BDBDBD', 16),
    'mipmap/pic_identifi_zhima_blue': icon('#00ACC1', 16),
    'mipmap/pic_identifi_zhima_gray': icon('#BDBDBD', 16),
    'mipmap/pic_phone_idcard_blue2': icon('#3949AB', 16),
    'mipmap/pic_phone_idcard_gray2': icon('#BDBDBD', 16),
}

# already shown, or meant to be clear: they stay as they are
KEEP = {'drawable/bg_dock_gray_rect', 'drawable/bg_dock_white_rect', 'drawable/guide_point_normal',
        'drawable/guide_point_select', 'drawable/shape_white_bg', 'drawable/shape_white_bg_top',
        'drawable/shape_white_bg_bottom', 'drawable/shape_transparent_white', 'drawable/store_views_dialog_bg',
        'drawable/store_wall_cursor', 'drawable/store_main_guide_bottom', 'drawable/notification_icon',
        'drawable/selector_color_for_check_white_window_bg', 'drawable/selector_press_transparent_light_gray',
        'drawable/default_wallpaper', 'drawable/diy_pic_hand', 'drawable/vol_item_pre'} | \
       {'drawable/step%d_%s' % (i, s) for i in range(1, 5) for s in ('normal', 'press')} | \
       {'drawable/password_num_%d_bg' % i for i in range(10)}

BACKGROUND_WORDS = ('bg', 'background', 'shape_', 'progress', 'track', 'primary', 'secondary', 'divider', 'holo',
                    'indicator', 'selector', 'radius')


def default(key):
    """Images that no code of this app shows (names of the feed's R.java): a tint or a hue by their name."""
    name = key.split('/')[1]
    n = crc32(name.encode())
    if any(w in name for w in BACKGROUND_WORDS):
        return rect(TINTS[n % len(TINTS)])
    return icon(HUES[n % len(HUES)])


def shape_body(spec):
    _, shape, color, size, radius = spec
    lines = ['<shape %s android:shape="%s">' % (NS, shape), '    <solid android:color="%s" />' % color]
    if radius:
        lines.append('    <corners android:radius="%ddp" />' % radius)
    if size:
        w, h = size if isinstance(size, tuple) else (size, size)
        lines.append('    <size android:width="%ddp" android:height="%ddp" />' % (w, h))
    lines.append('</shape>')
    return lines


def xml(spec):
    if spec[0] == 'shape':
        return '\n'.join(['<?xml version="1.0" encoding="utf-8"?>'] + shape_body(spec)) + '\n'
    _, state, on, off = spec
    out = ['<?xml version="1.0" encoding="utf-8"?>', '<selector %s>' % NS]
    for attr, part in (('android:%s="true" ' % state, on), ('', off)):
        out.append('    <item %s>' % attr.strip() if attr else '    <item>')
        out += ['        ' + l.replace(' ' + NS, '') for l in shape_body(part)]
        out.append('    </item>')
    out.append('</selector>')
    return '\n'.join(out) + '\n'


def png_bytes(width, height, color, shape):
    r, g, b = (int(color[i:i + 2], 16) for i in (1, 3, 5))
    rows = b''
    for y in range(height):
        row = b'\0'
        for x in range(width):
            inside = shape != 'oval' or ((x + 0.5 - width / 2) / (width / 2)) ** 2 + \
                ((y + 0.5 - height / 2) / (height / 2)) ** 2 <= 1
            row += bytes((r, g, b, 255)) if inside else bytes(4)
        rows += row

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', crc32(kind + data))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')


# The title bars' buttons all showed the one blank image (ic_launcher or store_theme_icon): each now names the image
# of what it does, so that back, menu, search, share, delete, refresh, close and download can be told apart.
BUTTON_IMAGES = {
    'back': '@drawable/store_main_title_back', 'iv_back': '@drawable/store_main_title_back',
    'wallpaper_top_title_menu': '@drawable/store_main_title_menu',
    'theme_top_title_menu': '@drawable/store_main_title_menu',
    'livewallpaper_top_title_menu': '@drawable/store_main_title_menu',
    'search': '@mipmap/btn_search', 'wallpaper_top_title_search': '@mipmap/btn_search',
    'theme_top_title_search': '@mipmap/btn_search', 'livewallpaper_top_title_search': '@mipmap/btn_search',
    'share': '@drawable/pic_share', 'iv_share': '@drawable/pic_share',
    'delete': '@mipmap/pic_delete_selector', 'local_delete_image': '@mipmap/pic_delete_selector',
    'delete_wallpaer': '@mipmap/pic_delete_selector',
    'iv_ad_delete': '@drawable/btn_close', 'clean_search_text': '@drawable/btn_close',
    'wallpaper_reflash': '@mipmap/pic_renovate',
    'download_arrow': '@mipmap/btn_download', None: '@mipmap/btn_download',
}


# Image views and buttons of the added layouts that had no image, text or background, and none from the code.
EMPTY_VIEWS = {
    ('activity_choose_class', 'iv_back_activity_choose_class'): 'android:src="@drawable/store_main_title_back"',
    ('activity_pick_contacts', 'iv_back_activity_pick_contacts'): 'android:src="@drawable/store_main_title_back"',
    ('activity_screen_lock', 'iv_clear_password'): 'android:src="@drawable/btn_close"',
    ('fragment_lock_password', 'iv_clear_password'): 'android:src="@drawable/btn_close"',
    ('activity_screen_lock', 'iv_menu_btn'): 'android:src="@drawable/store_main_title_menu"',
    ('activity_screen_lock', 'iv_add_app_lock_menu'): 'android:background="@drawable/bg_dock_gray_rect"',
    ('activity_screen_lock', 'iv_clock_lock_menu'): 'android:background="@drawable/bg_dock_gray_rect"',
    ('activity_screen_lock', 'iv_calculator_lock_menu'): 'android:background="@drawable/bg_dock_gray_rect"',
    ('diy_wallpaper_select_layout', 'default_bg'): 'android:src="@drawable/default_wallpaper"',
    ('user_diy_theme_item', 'share'): 'android:text="@string/share"',
    ('user_diy_theme_item', 'delete'): 'android:text="@string/delete"',
    ('other_user_diy_theme_item', 'other_share'): 'android:text="@string/share"',
}


# Buttons that show by their image alone get a word on it: a TextView over the image in a RelativeLayout (aligned to
# the button), or both in a FrameLayout that takes the button's place in another parent. Buttons whose code hides
# them or changes their image are left out: a word of their own would outlive them.
WORDS = {
    'back': '返回', 'iv_back': '返回', 'theme_preview_back': '返回', 'iv_back_activity_choose_class': '返回',
    'iv_back_activity_pick_contacts': '返回',
    'wallpaper_top_title_menu': '菜单', 'theme_top_title_menu': '菜单', 'livewallpaper_top_title_menu': '菜单',
    'local_top_title_menu': '菜单', 'iv_menu_btn': '菜单',
    'search': '搜索', 'wallpaper_top_title_search': '搜索', 'theme_top_title_search': '搜索',
    'livewallpaper_top_title_search': '搜索', 'share': '分享', 'iv_share': '分享', 'delete_wallpaer': '删除',
    'iv_ad_delete': '关闭', 'imv_close': '关闭', 'imv_btn_close': '关闭', 'wallpaper_reflash': '刷新',
    'download_arrow': '下载', 'download_cancel': '取消', 'message_list': '消息',
}
WORD = ('<TextView android:layout_width="{w}" android:layout_height="{h}"{align} android:gravity="center" '
        'android:text="{word}" android:textColor="#ffffffff" android:textSize="10sp" />')


def parents(path):
    import xml.etree.ElementTree as ET
    tree = ET.parse(path)
    out = {}
    for parent in tree.iter():
        for child in parent:
            view_id = child.get('{http://schemas.android.com/apk/res/android}id', '')
            out[view_id.split('/')[-1]] = parent.tag
    return out


def word(element, view_id, parent, lead):
    if parent == 'RelativeLayout':
        align = ''.join(' android:layout_align%s="@id/%s"' % (side, view_id) for side in ('Left', 'Top', 'Right', 'Bottom'))
        return element + '\n' + lead + WORD.format(w='wrap_content', h='wrap_content', align=align, word=WORDS[view_id])
    layout = re.findall(r'\s+android:layout_\w+="[^"]*"', element)
    inner = element
    for attr in layout:
        inner = inner.replace(attr, '', 1)
    inner = re.sub(r'^(<\w+)', r'\1 android:layout_width="match_parent" android:layout_height="match_parent"', inner)
    return ('<FrameLayout' + ''.join(layout) + '>\n' + lead + '    ' + inner.replace('\n', '\n    ') + '\n' + lead +
            '    ' + WORD.format(w='match_parent', h='match_parent', align='', word=WORDS[view_id]) + '\n' + lead +
            '</FrameLayout>')


def button_images():
    folder = os.path.join(RES, 'layout')
    for file in sorted(os.listdir(folder)):
        path = os.path.join(folder, file)
        text = open(path, encoding='utf-8').read()
        parent_of = parents(path)

        def repoint(m):
            element = m.group(0)
            src = re.search(r'android:src="(@drawable/(?:ic_launcher|store_theme_icon))"', element)
            view_id = re.search(r'android:id="@\+?id/(\w+)"', element)
            empty = view_id and EMPTY_VIEWS.get((file[:-4], view_id.group(1)))
            if empty and not re.search(r'android:(src|background|text)=', element):
                return re.sub(r'(\s*/?>)$', ' ' + empty + r'\1', element)
            new = BUTTON_IMAGES.get(view_id.group(1) if view_id else None)
            element = element.replace(src.group(1), new) if src and new else element
            if m.group(1) != 'Button' and view_id and view_id.group(1) in WORDS and 'android:text="' + WORDS[view_id.group(1)] not in text:
                lead = text[text.rfind('\n', 0, m.start()) + 1:m.start()]
                element = word(element, view_id.group(1), parent_of.get(view_id.group(1)), lead)
            return element
        changed = re.sub(r'<(ImageView|ImageButton|Button)\b[^>]*>', repoint, text)
        if changed != text:
            with open(path, 'w', encoding='utf-8') as out:
                out.write(changed)


def main():
    for folder in ('drawable', 'mipmap'):
        for file in sorted(os.listdir(os.path.join(RES, folder))):
            name, ext = os.path.splitext(file)
            key = folder + '/' + name
            if key in KEEP:
                continue
            spec = ART.get(key) or default(key)
            old = os.path.join(RES, folder, file)
            os.remove(old)
            if spec[0] == 'png':
                with open(os.path.join(RES, folder, name + '.png'), 'wb') as out:
                    out.write(png_bytes(*spec[1:]))
            else:
                with open(os.path.join(RES, folder, name + '.xml'), 'w') as out:
                    out.write(xml(spec))
    button_images()


if __name__ == '__main__':
    main()
