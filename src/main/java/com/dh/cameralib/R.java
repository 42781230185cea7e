package com.dh.cameralib;

/**
 * 最后会生成在这个文件里保存所有资源文件的属性,类似于映射表
 *
 */

public final class R
{

    private R()
    {

    }

    public static final class anim
    {
        private anim()
        {

        }

        //以下所对应的都是动画的xml文件,在anim文件夹中
        public static int focusview_show = 2130772006;

    }

    public static final class attr
    {
        private attr()
        {

        }

        //以下所对应的都是attrs文件中设定的属性
        public static int focus_fail_id = 2130837708;
        public static int focus_focusing_id = 2130837709;
        public static int focus_success_id = 2130837710;
    }

    public static final class drawable
    {
        private drawable()
        {

        }

        //以下所对应的都是图片
        public static int focus_focus_failed = 2131099835;
        public static int focus_focused = 2131099836;
        public static int focus_focusing = 2131099837;
        public static int ic_back = 2131099838;
        public static int ic_mask = 2131099839;
        public static int ic_take_photo = 2131099840;
    }

    public static final class id
    {
        private id()
        {

        }

        //以下都是插件中设定在id
        public static int bottom_bg = 2131165278;
        public static int btn_back = 2131165281;
        public static int btn_confirm = 2131165283;
        public static int btn_re_capture = 2131165287;
        public static int btn_take_photo = 2131165290;
        public static int focus_view = 2131165400;
        public static int iv_back = 2131165436;
        public static int iv_capture = 2131165437;
        public static int iv_mask = 2131165438;
        public static int preview = 2131165489;
        public static int preview_container = 2131165490;
        public static int tv_desc = 2131165635;
        public static int tv_title = 2131165642;
    }

    public static final class layout
    {
        private layout()
        {

        }

        //以下所对应的都是页面的xml文件,在layout文件夹中
        public static int activity_take_photo = 2131361820;
    }

    public static final class styleable
    {
        private styleable()
        {

        }

        //以下是自定义的属性数组
        //这是数组名为FocusImageView
        public static int[] FocusImageView = new int[]{
                2130837708, 2130837709, 2130837710
        };

        //以下是FocusImageView数组中的角标
        public static int FocusImageView_focus_fail_id = 0;
        public static int FocusImageView_focus_focusing_id = 1;
        public static int FocusImageView_focus_success_id = 2;
    }
}
