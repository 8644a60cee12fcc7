/*
 * Collects which image-editing features are switched on, plus the image paths and caller metadata,
 * through a fluent Builder, then exposes them read-only to the editor. Builder setters only record
 * values. build() fills in a default edit path and gathers every non-null feature config into one
 * set. The resulting object keeps a reference to that same builder, so every getter reads the
 * builder's fields live. isLegalConfig() depends on the set that build() fills, and it rejects an
 * empty feature set, a lone non-clip feature, and a missing original file.
 */
package ctrip.business.pic.edit;

import ctrip.business.pic.edit.config.CTImageEditBaseConfig;
import ctrip.business.pic.edit.config.CTImageEditCutConfig;
import ctrip.business.pic.edit.config.CTImageEditDoodleConfig;
import ctrip.business.pic.edit.config.CTImageEditFilterConfig;
import ctrip.business.pic.edit.config.CTImageEditLBSConfig;
import ctrip.business.pic.edit.config.CTImageEditMosaicConfig;
import ctrip.business.pic.edit.config.CTImageEditRotateConfig;
import ctrip.business.pic.edit.config.CTImageEditTextConfig;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片编辑配置项
 */
public class CTImageEditConfig {

    /**
     * All getters read through this reference, so changes made to the builder after build() show
     * up in this object.
     */
    private final Builder mBuilder;

    String getBiztype() {
        return mBuilder.mBiztype;
    }

    /**
     * 裁剪配置
     */
    CTImageEditCutConfig getClipConfig() {
        return mBuilder.mImageEditClipConfig;
    }

    /**
     * 编辑图片配置
     */
    Set<CTImageEditBaseConfig> getConfigSet() {
        // Only Builder.build() fills this set, so it is empty for any feature enabled after the
        // last build() call.
        return mBuilder.mImageEditBaseConfigSet;
    }

    /**
     * 涂鸦配置
     */
    CTImageEditDoodleConfig getDoodleConfig() {
        return mBuilder.mImageEditDoodleConfig;
    }

    /**
     * 编辑过的图片地址
     */
    String getEditImagePath() {
        return mBuilder.mEditImagePath;
    }

    String getExt() {
        return mBuilder.mExt;
    }

    /**
     * 滤镜配置
     */
    CTImageEditFilterConfig getFilterConfig() {
        return mBuilder.mImageEditFilterConfig;
    }

    /**
     * 定位配置
     */
    CTImageEditLBSConfig getLBSConfig() {
        return mBuilder.mImageEditLBSConfig;
    }

    /**
     * 马赛克配置
     */
    CTImageEditMosaicConfig getMosaicConfig() {
        return mBuilder.mImageEditMosaicConfig;
    }

    /**
     * original image path
     */
    String getOrgImagePath() {
        return mBuilder.mOrgImagePath;
    }

    /**
     * result code
     */
    int getResultCode() {
        // Returns -1 unless setResultCode was called.
        return mBuilder.mResultCode;
    }

    CTImageEditRotateConfig getRotateConfig() {
        return mBuilder.mImageEditRotateConfig;
    }

    /**
     * source
     */
    String getSource() {
        return mBuilder.mSource;
    }

    /**
     * 文本编辑配置
     */
    CTImageEditTextConfig getTextConfig() {
        return mBuilder.mImageEditTextConfig;
    }

    /**
     * 配置是否合法
     */
    public boolean isLegalConfig() {
        // Checks run in order and stop at the first failure, and each failure logs
        // "img_edit_open_fail" with its own reason. Example: with only enableFilter(), size is 1
        // and there is no clip, so the result is false with "one config not clip". With
        // enableClip() alone, or clip plus filter, the check moves on to the file test.
        int size = mBuilder.mImageEditBaseConfigSet.size();
        if (size == 0) {
            Map<String, Object> ubtMap = new HashMap<>();
            ubtMap.put("reason", "config empty");
            UBTLogUtil.logDevTrace("img_edit_open_fail", ubtMap);
            return false;
        }

        if (size == 1 && getClipConfig() == null) {
            Map<String, Object> ubtMap = new HashMap<>();
            ubtMap.put("reason", "one config not clip");
            UBTLogUtil.logDevTrace("img_edit_open_fail", ubtMap);
            return false;
        }

        String orgImagePath = getOrgImagePath();
        // A null path short-circuits before a File is created; a path that does not exist on disk
        // also fails.
        if (orgImagePath == null || !new File(orgImagePath).exists()) {
            Map<String, Object> ubtMap = new HashMap<>();
            ubtMap.put("reason", "org file is not exists");
            UBTLogUtil.logDevTrace("img_edit_open_fail", ubtMap);
            return false;
        }
        return true;
    }

    boolean rawImageFromCamera() {
        return mBuilder.mRawImgFromCamera;
    }


    /**
     * Private, so instances come only from Builder.build(), which has already collected the
     * feature set.
     */
    private CTImageEditConfig(Builder builder) {
        this.mBuilder = builder;
    }

    public static class Builder {

        private CTImageEditCutConfig mImageEditClipConfig;

        private CTImageEditFilterConfig mImageEditFilterConfig;

        private String mOrgImagePath;

        private String mEditImagePath;

        private String mSource;

        private String mBiztype;

        private String mExt;

        private CTImageEditLBSConfig mImageEditLBSConfig;

        private CTImageEditDoodleConfig mImageEditDoodleConfig;

        private CTImageEditMosaicConfig mImageEditMosaicConfig;

        private CTImageEditTextConfig mImageEditTextConfig;

        private CTImageEditRotateConfig mImageEditRotateConfig;

        /**
         * build() adds to this set and never removes from it, so configs added by an earlier
         * build() call stay in it.
         */
        private Set<CTImageEditBaseConfig> mImageEditBaseConfigSet = new HashSet<>();

        /**
         * -1 is what getResultCode returns when no result code was set.
         */
        private int mResultCode = -1;

        /**
         * Stays false unless setRawImageFromCamera is called.
         */
        private boolean mRawImgFromCamera = false;

        public CTImageEditConfig build() {
            // A default edit path is derived only when none was given but an original path exists.
            // An explicit edit path, including one set through setImages, is kept.
            if (StringUtil.isEmpty(mEditImagePath) && StringUtil.isNotEmpty(mOrgImagePath)) {
                mEditImagePath = CTImageEditUtils.getEditImageFileName(mOrgImagePath);
            }
            // Each feature field is added only when non-null; null means the feature was never
            // enabled or was given a null config.
            if (mImageEditClipConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditClipConfig);
            }
            if (mImageEditDoodleConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditDoodleConfig);
            }
            if (mImageEditFilterConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditFilterConfig);
            }
            if (mImageEditMosaicConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditMosaicConfig);
            }
            if (mImageEditLBSConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditLBSConfig);
            }
            if (mImageEditRotateConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditRotateConfig);
            }
            if (mImageEditTextConfig != null) {
                mImageEditBaseConfigSet.add(mImageEditTextConfig);
            }
            return new CTImageEditConfig(this);
        }

        /**
         * 开启裁剪功能
         */
        public Builder enableClip() {
            // Replaces any config passed earlier to enableClip(CTImageEditCutConfig), since both
            // write the same field and the last call wins.
            this.mImageEditClipConfig = new CTImageEditCutConfig();
            return this;
        }

        public Builder enableDoodle() {
            this.mImageEditDoodleConfig = new CTImageEditDoodleConfig();
            return this;
        }

        /**
         * 开启滤镜功能
         */
        public Builder enableFilter() {
            this.mImageEditFilterConfig = new CTImageEditFilterConfig();
            return this;
        }

        /**
         * Passing null disables the filter, because build() skips null configs.
         */
        public Builder enableFilter(CTImageEditFilterConfig config) {
            this.mImageEditFilterConfig = config;
            return this;
        }

        /**
         * 开启定位功能
         */
        public Builder enableLBS(CTImageEditLBSConfig config) {
            // This is the only way to enable LBS; passing null leaves it disabled.
            this.mImageEditLBSConfig = config;
            return this;
        }

        /**
         * 开启马赛克功能
         */
        public Builder enableMosaic() {
            this.mImageEditMosaicConfig = new CTImageEditMosaicConfig();
            return this;
        }

        public Builder enableRotate() {
            this.mImageEditRotateConfig = new CTImageEditRotateConfig();
            return this;
        }

        public Builder enableText() {
            this.mImageEditTextConfig = new CTImageEditTextConfig();
            return this;
        }

        public Builder setBiztype(String biztype) {
            this.mBiztype = biztype;
            return this;
        }

        public Builder setExt(String ext) {
            this.mExt = ext;
            return this;
        }


        /**
         * 编辑的图片地址集合，只取第一张
         */
        public Builder setImages(List<CTImageEditImageModel> images) {
            // A null or empty list leaves both paths unchanged. Otherwise both paths are
            // overwritten from the first element, even when its values are null, and the remaining
            // elements are ignored.
            if (images != null && images.size() > 0) {
                this.mOrgImagePath = images.get(0).getOrgImagePath();
                this.mEditImagePath = images.get(0).getEditImagePath();
            }
            return this;
        }

      public Builder setRawImageFromCamera(boolean fromCamera) {
          this.mRawImgFromCamera = fromCamera;
          return this;
      }
        /**
         * result code
         */
        public Builder setResultCode(int resultCode) {
            this.mResultCode = resultCode;
            return this;
        }

        /**
         * 来源
         */
        public Builder setSource(String source) {
            this.mSource = source;
            return this;
        }

        /**
         * Writes the same field as enableClip(), so whichever of the two is called last wins.
         */
        public Builder enableClip(CTImageEditCutConfig clip) {
            this.mImageEditClipConfig = clip;
            return this;
        }
    }
}
