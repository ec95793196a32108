/*
 * Order data that the game fills through setters. The game name is overwritten from the options by
 * YCSDKApi.recharge, and the price is kept as text until it is read as a BigDecimal.
 */
package com.cylanex.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/** 游戏下单信息，经 Bundle 交给充值页 */
public class OrderBody implements Parcelable {
    private String productName, productDesc, productPrice, gameServerId, gameServerName, roleId, roleName, cpNumber, gameName;

    public OrderBody() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both, or every later field shifts.
     */
    private OrderBody(Parcel in) {
        productName = in.readString();
        productDesc = in.readString();
        productPrice = in.readString();
        gameServerId = in.readString();
        gameServerName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        cpNumber = in.readString();
        gameName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeString(productPrice);
        dest.writeString(gameServerId);
        dest.writeString(gameServerName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(cpNumber);
        dest.writeString(gameName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are needed.
        return 0;
    }

    /**
     * The platform uses this static CREATOR to rebuild an instance from a parcel.
     */
    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel in) {
            return new OrderBody(in);
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    /** 价格（元），由字符串解析 */
    public BigDecimal getProductPrice() {
        // Parses the stored text on each call; for example, "6.00" gives 6.00 with scale 2, and
        // text that is not a number throws NumberFormatException.
        return new BigDecimal(productPrice);
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public String getGameName() {
        return gameName;
    }
}
